package lv.zenvafen.sbrulv;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import device.Device;
import lessons.LessonsServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app on the device stand-in against the lessons server stand-in, from the launcher. A
 * test may stop the server; the next one starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected Device device;

    @Before
    public void startDevice() throws Exception {
        LessonsServer.start();
        device = new Device();
        device.launch();
    }

    @After
    public void closeApp() {
        device.close();
    }

    /** Skips sign-in and closes the premium offer that the main screen then shows. */
    protected void skipSignIn() {
        device.tap("btn_skipStep");
        until(() -> dialogText().contains("iv_close"));
        device.tap("iv_close");
    }

    /** Opens the log-in form and logs in with the email and password. */
    protected void logIn(String email, String password) {
        device.tap("btn_enter");
        device.type("et_email", email);
        device.type("et_password", password);
        device.tap("btn_enter");
    }

    /** Lets time pass until the condition holds (network answers, posted work), at most 10 s. */
    protected void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) device.waitFor(0.05);
        assertTrue("condition not reached; screen:\n" + device.screen(), condition.getAsBoolean());
    }

    /** Waits until no dialog is open and the screen shows the text. */
    protected void untilShown(String text) {
        until(() -> device.shownDialog() == null && device.screen().contains(text));
    }

    /** Lets the app's clock run on (posted work, delays) without waiting in real time. */
    protected void pass(double seconds) {
        for (int i = 0; i < seconds * 1000 / 16; i++) device.settle();
    }

    protected Activity top() {
        return device.top();
    }

    protected void untilTop(Class<? extends Activity> type) {
        until(() -> type.isInstance(device.top()));
    }

    protected String text(int id) {
        TextView view = (TextView) top().findViewById(id);
        assertTrue("no such view; screen:\n" + device.screen(), view != null);
        return view.getText().toString();
    }

    /** Clears the field, then types the text into it. */
    protected void retype(String idName, String text) {
        ((TextView) top().findViewById(top().getResources().getIdentifier(idName, "id", top().getPackageName()))).setText("");
        device.type(idName, text);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the open dialog, as the screen shows them. */
    protected String dialogText() {
        String screen = device.screen();
        return screen.contains("-- dialog --") ? screen.substring(screen.indexOf("-- dialog --")) : "";
    }
}
