package com.pritarix.citizens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarix.citizens.util.Md5;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BackendServer;

/** The host's part for the tests: the stub backend on 127.0.0.1 (once per JVM), screens, looper and HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static final BackendServer backend = BackendServer.start(0, Paths.get("src/main/assets/area.txt"));
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 10000000));

    static {
        System.setProperty("citizens.host", backend.host());
        System.setProperty("citizens.file_host", backend.fileHost());
    }

    /** A phone number no test used before. */
    protected static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Intent of the screen that the app asked to start next, which must be this one. */
    protected static Intent next(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the screen that an activity asked for, as Android would. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        return start(screen, next(screen));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the backend run until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.performClick());
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
    }

    /** Posts one backend call as the app does and returns the answer. */
    protected static String post(String path, String... keyValues) throws Exception {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(backend.host() + "zhcs/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject(body).toString())).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String token() {
        return prefs().getString("apptoken", "");
    }

    /** A registered account (password abc123, e-mail phone@mail.cn), not logged in; returns its phone. */
    protected static String registered() throws Exception {
        String phone = newPhone();
        post("appaccountController/registered.do", "phone", phone, "email", phone + "@mail.cn", "password", Md5.GetMD5Code("abc123"));
        return phone;
    }

    /** A registered account, logged in as LoginActivity leaves it; returns its phone. */
    protected static String signedIn() throws Exception {
        String phone = registered();
        String answer = post("appaccountController/loginByNAP.do", "phone", phone, "password", Md5.GetMD5Code("abc123"), "cid", "");
        prefs().edit().putString("apptoken", new JSONObject(answer).getJSONObject("pd").getString("apptoken"))
                .putString("phone", phone).putString("login", "LOGIN_APP_TYPE").apply();
        return phone;
    }

    /** Files a report as the signed-in user (at 和平路 + content, 30.25/120.16); returns its id. */
    protected static String report(String content, String imgs) throws Exception {
        post("appcollecController/reported.do", "apptoken", token(), "sort", "hjws", "content", content,
                "local", "和平路" + content, "lat", "30.25", "lon", "120.16", "imgs", imgs);
        for (Map<String, Object> r : backend.reports()) {
            if (content.equals(r.get("content"))) return (String) r.get("id");
        }
        throw new AssertionError(content);
    }

    /** Uploads bytes to the file service as the app does; returns the stored name. */
    protected static String upload(byte[] bytes, String fileName) throws Exception {
        Request upload = new Request.Builder().url(backend.fileHost() + "appupload/upload.do").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("img", fileName, RequestBody.create(MediaType.parse("image/png"), bytes)).build()).build();
        String answer = new OkHttpClient().newCall(upload).execute().body().string();
        return new JSONObject(answer).getJSONObject("pd").getJSONArray("files").getString(0);
    }
}
