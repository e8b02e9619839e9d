/*
 * The start of the device stand-in (see Device): starts the lessons server stand-in (unless the
 * argument --no-server is given), App and the launcher activity under Robolectric, then reads
 * commands from standard input, one a line, and prints the screen after each.
 */
package device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import lessons.LessonsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMain {

    public static void main(String[] args) {
        for (String arg : args) {
            if (arg.equals("--no-server")) System.setProperty("device.server", "off");
        }
        Result result = new JUnitCore().run(Request.method(DeviceMain.class, "run"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (!"off".equals(System.getProperty("device.server"))) LessonsServer.start();
        Device device = new Device();
        device.launch();
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            System.out.print(device.command(line));
            System.out.flush();
        }
        LessonsServer.stop();
    }
}
