/*
 * Stand-in for the lessons server the app talks to, which can't be had: the JSON-RPC 2.0 endpoint
 * https://lessons-api.example/!/ (Login, Register, Forgot, UpdateModuleList, UpdateDictionaryList,
 * UpdateItemList) and the sound files under http://lessons-api.example/files/audio/ and
 * http://audio.example/files/audio/. It serves the content of stubs/server/data.json, listening on
 * 127.0.0.1:443 (TLS, key pair from target/server.p12) and 127.0.0.1:80 (plain HTTP, files);
 * stubs/hosts points both names at this machine. Every sound it serves is one short tone made here.
 */
package lessons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LessonsServer {
    /** Key in System.getProperties() of the Runnable that stops the running servers. */
    private static final String STOPPER = "lessons.server.stopper";
    private static final int FIRST_NEW_USER_ID = 243355;
    private static final Pattern HELP_MP3 = Pattern.compile("content://mp3/([^\"'\\s<>]+)");

    private static JSONObject data;
    private static final JSONArray registered = new JSONArray();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Starts the JSON-RPC server on 127.0.0.1:443 and the file server on 127.0.0.1:80. Does
     * nothing when they already run in this JVM (from any class loader) or when a port is already
     * bound (they are taken to be served already).
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(STOPPER) != null) return;
        data = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("lessons.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpsServer rpc;
        try {
            rpc = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        } catch (BindException e) {
            return;
        }
        HttpServer files;
        try {
            files = HttpServer.create(new InetSocketAddress(local, 80), 0);
        } catch (BindException e) {
            rpc.stop(0);
            return;
        }
        rpc.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        rpc.createContext("/!/", LessonsServer::handleRpc);
        files.createContext("/files/audio/", LessonsServer::handleFile);
        rpc.start();
        files.start();
        Runnable stopper = () -> {
            rpc.stop(0);
            files.stop(0);
        };
        System.getProperties().put(STOPPER, stopper);
    }

    /** Stops the servers started by start(), whichever class loader ran it. */
    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(STOPPER);
        if (stopper != null) ((Runnable) stopper).run();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("lessons.keystore", "target/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- JSON-RPC ----

    private static void handleRpc(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("jsonrpc", "2.0");
            try {
                // A batch, meaning a JSON array of requests, does not parse as an object here, so
                // it gets one -32700 Parse error in this stub. JSON-RPC 2.0 instead processes each
                // request in the batch and answers with an array.
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A request with no id, which JSON-RPC 2.0 treats as a notification, still gets an
                // answer here. Putting the null from opt removes the key, so that answer has no id
                // member. Under JSON-RPC 2.0 a notification gets no response at all.
                answer.put("id", request.opt("id"));
                JSONObject params = request.optJSONObject("params");
                if (params == null) params = new JSONObject();
                // The stub does not check for the jsonrpc member or the type of each parameter.
                // Absent or mistyped params fall back to the opt* defaults, so for example a
                // missing email becomes the empty string. JSON-RPC 2.0 defines -32600 Invalid
                // Request and -32602 Invalid params for such requests, and this stub never sends
                // either.
                Object result = call(request.optString("method"), params);
                if (result == null) {
                    answer.put("error", new JSONObject().put("code", -32601).put("message", "Method not found"));
                } else {
                    answer.put("result", result);
                }
            } catch (JSONException e) {
                answer.put("id", JSONObject.NULL);
                answer.put("error", new JSONObject().put("code", -32700).put("message", "Parse error"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The method's result, or null for an unknown method. */
    private static Object call(String method, JSONObject params) throws JSONException {
        switch (method) {
            case "Login": return login(params.optString("email"), params.optString("password"));
            case "Register": return register(params.optString("name"), params.optString("email"), params.optString("password"));
            case "Forgot": return findUser(params.optString("email")) != null ? "true" : "false";
            case "UpdateModuleList": return moduleList(subscribed(params));
            case "UpdateDictionaryList": return dictionaryList(ids(params.optJSONArray("modules")));
            case "UpdateItemList": return itemList(ids(params.optJSONArray("dictionaries")),
                    ids(params.optJSONArray("divisions")), subscribed(params));
            default: return null;
        }
    }

    private static String login(String email, String password) {
        JSONObject user = findUser(email);
        if (user == null || !user.optString("password").equals(password)) return "false";
        return token(user.optInt("id"));
    }

    private static synchronized String register(String name, String email, String password) throws JSONException {
        if (email.indexOf('@', 1) < 0) return "no email";
        if (findUser(email) != null) return "email taken";
        int id = FIRST_NEW_USER_ID;
        for (JSONArray users : new JSONArray[]{data.getJSONArray("users"), registered}) {
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getInt("id") + 1);
        }
        registered.put(new JSONObject().put("id", id).put("name", name).put("email", email).put("password", password));
        return token(id);
    }

    private static synchronized JSONObject findUser(String email) {
        for (JSONArray users : new JSONArray[]{data.optJSONArray("users"), registered}) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (user.optString("email").equalsIgnoreCase(email)) return user;
            }
        }
        return null;
    }

    private static String token(int userId) {
        return userId + "|" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** True when params.android_transactions holds a store subscription with a non-empty token. */
    private static boolean subscribed(JSONObject params) {
        JSONArray transactions = params.optJSONArray("android_transactions");
        JSONArray products = data.optJSONObject("store").optJSONArray("subscriptions");
        for (int i = 0; transactions != null && i < transactions.length(); i++) {
            JSONObject transaction = transactions.optJSONObject(i);
            if (transaction == null || transaction.optString("token").isEmpty()) continue;
            for (int j = 0; j < products.length(); j++) {
                if (products.optString(j).equals(transaction.optString("product"))) return true;
            }
        }
        return false;
    }

    private static int bought(JSONObject item, boolean subscribed) {
        return !item.optBoolean("paid") || subscribed ? 1 : 0;
    }

    private static Set<Integer> ids(JSONArray array) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optInt(i));
        return ids;
    }

    private static JSONObject moduleList(boolean subscribed) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray modules = data.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            int bought = bought(module, subscribed);
            result.put(String.valueOf(module.getInt("id")), new JSONObject()
                    .put("id", module.getInt("id"))
                    .put("name", module.getString("name"))
                    .put("long_name", module.getString("long_name"))
                    .put("description", module.getString("description"))
                    .put("android_id", module.getString("android_id"))
                    .put("type_parent", module.getInt("type_parent"))
                    .put("type_sub", module.getInt("type_sub"))
                    .put("enabled", module.getInt("type_parent") == 3 ? bought : 1)
                    .put("bought", bought));
        }
        return result;
    }

    private static JSONObject dictionaryList(Set<Integer> moduleIds) throws JSONException {
        JSONObject dictionaries = new JSONObject();
        Set<Integer> dictionaryIds = new HashSet<>();
        JSONArray all = data.getJSONArray("dictionaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject dictionary = all.getJSONObject(i);
            if (!moduleIds.contains(dictionary.getInt("module"))) continue;
            dictionaryIds.add(dictionary.getInt("id"));
            dictionaries.put(String.valueOf(dictionary.getInt("id")), dictionary);
        }
        JSONArray divisions = new JSONArray();
        JSONArray allDivisions = data.getJSONArray("divisions");
        for (int i = 0; i < allDivisions.length(); i++) {
            JSONObject division = allDivisions.getJSONObject(i);
            if (dictionaryIds.contains(division.getInt("dictionary"))) divisions.put(division);
        }
        return new JSONObject().put("dictionaries", dictionaries).put("divisions", divisions);
    }

    private static JSONObject itemList(Set<Integer> dictionaryIds, Set<Integer> divisionIds, boolean subscribed)
            throws JSONException {
        JSONArray words = new JSONArray();
        JSONArray allWords = data.getJSONArray("words");
        for (int i = 0; i < allWords.length(); i++) {
            JSONObject word = allWords.getJSONObject(i);
            if (dictionaryIds.contains(word.getInt("dictionary")) || divisionIds.contains(word.getInt("division"))) {
                words.put(word);
            }
        }
        JSONArray help = new JSONArray();
        JSONArray allHelp = data.getJSONArray("help");
        for (int i = 0; i < allHelp.length(); i++) {
            JSONObject item = allHelp.getJSONObject(i);
            if (!dictionaryIds.contains(item.getInt("dictionary"))) continue;
            help.put(new JSONObject()
                    .put("id", item.getInt("id"))
                    .put("dictionary", item.getInt("dictionary"))
                    .put("content", item.getString("content"))
                    .put("name", item.getString("name"))
                    .put("bought", bought(item, subscribed))
                    .put("parent", item.opt("parent")));
        }
        JSONArray dialogs = new JSONArray();
        JSONArray allDialogs = data.getJSONArray("dialogs");
        for (int i = 0; i < allDialogs.length(); i++) {
            JSONObject dialog = allDialogs.getJSONObject(i);
            if (!dictionaryIds.contains(dialog.getInt("dictionary"))) continue;
            dialogs.put(new JSONObject()
                    .put("id", dialog.getInt("id"))
                    .put("dictionary", dialog.getInt("dictionary"))
                    .put("title", dialog.getString("title"))
                    .put("bought", bought(dialog, subscribed))
                    .put("sound", dialog.getString("sound"))
                    .put("text", dialog.getString("text")));
        }
        return new JSONObject().put("words", words).put("help", help).put("dialogs", dialogs);
    }

    // ---- files ----

    private static void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean known = false;
        if (path.startsWith("/files/audio/words/") && path.endsWith(".mp3")) {
            known = hasValue(data.optJSONArray("words"), "sound", between(path, "/files/audio/words/", ".mp3"));
        } else if (path.startsWith("/files/audio/dialogs/") && path.endsWith(".mp3")) {
            known = hasValue(data.optJSONArray("dialogs"), "sound", between(path, "/files/audio/dialogs/", ".mp3"));
        } else if (path.matches("/files/audio/help/\\d+/snd/[^/]+")) {
            String[] parts = path.split("/");
            known = helpFiles(Integer.parseInt(parts[4])).contains(parts[6]);
        }
        if (known) {
            send(exchange, 200, "audio/wav", tone());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String between(String path, String prefix, String suffix) {
        return path.substring(prefix.length(), path.length() - suffix.length());
    }

    private static boolean hasValue(JSONArray items, String key, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) return true;
        }
        return false;
    }

    /**
     * The file names of the content://mp3/ links in the help items of one folder: the item's
     * dictionary, or its sound_group where it has one (the alphabet's letters).
     */
    private static Set<String> helpFiles(int group) {
        Set<String> names = new HashSet<>();
        JSONArray help = data.optJSONArray("help");
        for (int i = 0; help != null && i < help.length(); i++) {
            JSONObject item = help.optJSONObject(i);
            if (item.optInt("sound_group", item.optInt("dictionary")) != group) continue;
            Matcher matcher = HELP_MP3.matcher(item.optString("content"));
            while (matcher.find()) names.add(matcher.group(1));
        }
        return names;
    }

    /** A 0.3 s 440 Hz tone: 8 kHz, 16-bit mono PCM in a WAV container. */
    private static byte[] tone() {
        int rate = 8000;
        int samples = rate * 3 / 10;
        int dataSize = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + dataSize, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);        // fmt chunk size
        writeLe(out, 1, 2);         // PCM
        writeLe(out, 1, 2);         // mono
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);  // byte rate
        writeLe(out, 2, 2);         // block align
        writeLe(out, 16, 2);        // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
