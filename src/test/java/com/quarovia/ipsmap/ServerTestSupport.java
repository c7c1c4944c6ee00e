package com.quarovia.ipsmap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Tests against the data server that server/ci.sh starts (its default settings): the SDK's init,
 * rows made with the master key, and waits for main-looper callbacks.
 */
public class ServerTestSupport {

    private static final String SERVER = "http://127.0.0.1:1337/parse/";
    private static final String APP_ID = "ipsmap";
    private static final String MASTER_KEY = "ipsmap-master";

    /** IpsMapSDK.init with the test's application; returns once the App row (objectId appKey) is looked up. */
    public static void initSdk(String appKey) throws InterruptedException {
        assertTrue("init timed out", IpsMapSDK.init(RuntimeEnvironment.getApplication(), appKey)
                .waitForCompletion(10, TimeUnit.SECONDS));
    }

    /** Creates a row with the master key and returns its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        return post("classes/" + className, fields).getString("objectId");
    }

    /** Creates an App row whose "projects" relation holds the given MappingProject rows. */
    public static String createApp(String... projectIds) throws Exception {
        JSONObject app = new JSONObject().put("scheme", "ipsmaptest");
        if (projectIds.length > 0) {
            JSONArray projects = new JSONArray();
            for (String id : projectIds) {
                projects.put(pointer("MappingProject", id));
            }
            app.put("projects", new JSONObject().put("__op", "AddRelation").put("objects", projects));
        }
        return create("App", app);
    }

    /** A pointer value for a field of a row made by create. */
    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** Runs main-looper work until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no callback within 10 s");
            }
            Thread.sleep(10);
        }
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", APP_ID);
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 300) {
                throw new IllegalStateException(path + ": " + code + " " + text);
            }
            return new JSONObject(text);
        }
    }
}
