package com.pritarix.citizens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarix.citizens.dialog.CustomDialog;
import com.pritarix.citizens.ui.FindPwdActivity;
import com.pritarix.citizens.ui.LoginActivity;
import com.pritarix.citizens.ui.MainActivity;
import com.pritarix.citizens.ui.RegistActivity;
import com.pritarix.citizens.ui.RegistByEmailActivity;
import com.pritarix.citizens.ui.UpdatePwdActivity;
import com.pritarix.citizens.ui.UserAgreementActivity;
import com.pritarix.citizens.ui.WelcomActivity;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.Md5;
import com.pritarix.citizens.util.MyStringUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class AccountTest extends AppHost {

    @Test
    public void welcomeWithoutTokenOpensLogin() throws Exception {
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(LoginActivity.class);
    }

    @Test
    public void welcomeWithTokenStoresProfileAndOpensMain() throws Exception {
        String phone = signedIn();
        prefs().edit().remove("phone").apply();
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> phone.equals(prefs().getString("phone", null)));
        follow(MainActivity.class);
    }

    @Test
    public void loginStoresProfileAndTokenAndOpensMain() throws Exception {
        String phone = registered();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        click(login, R.id.bt_login);
        awaitToast("密码不能为空");
        assertNull("sent", ShadowDialog.getLatestDialog());
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.bt_login);
        await(() -> phone.equals(prefs().getString("phone", null)));
        follow(MainActivity.class);
        assertEquals(backend.user(phone).get("user_id"), prefs().getString("user_id", null));
        assertEquals("LOGIN_APP_TYPE", prefs().getString("login", null));
        assertTokenValid();
    }

    @Test
    public void wechatLoginStoresProfileAndSaveUserRegisters() throws Exception {
        ShareSDK.initSDK(RuntimeEnvironment.getApplication());
        PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
        db.put("token", "wx-token");
        db.put("nickname", "微信用户");
        db.put("icon", "http://wx.example/icon.png");
        db.put("gender", "0");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_wechat);
        await(() -> window(R.id.bt_regist) != null);
        assertEquals("微信用户", prefs().getString("username", null));
        assertEquals("http://wx.example/icon.png", prefs().getString("face", null));
        assertEquals("1", prefs().getString("sex", null));
        assertEquals("wechat", prefs().getString("login", null));
        String phone = newPhone();
        View popup = window(R.id.bt_regist);
        ((EditText) popup.findViewById(R.id.et_name)).setText(phone);
        ((EditText) popup.findViewById(R.id.et_email)).setText(phone + "@mail.cn");
        ((EditText) popup.findViewById(R.id.et_pwd)).setText("abc123");
        assertTrue(popup.findViewById(R.id.bt_regist).performClick());
        await(() -> prefs().getString("apptoken", null) != null);
        follow(MainActivity.class);
        assertEquals(phone + "@mail.cn", backend.user(phone).get("email"));
        assertTokenValid();
    }

    @Test
    public void registByEmailStoresToken() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_regist);
        RegistByEmailActivity regist = follow(RegistByEmailActivity.class);
        click(regist, R.id.tv_ment);
        UserAgreementActivity agreement = follow(UserAgreementActivity.class);
        assertTrue(((TextView) agreement.findViewById(R.id.tv_content)).getText().toString().contains("用户协议"));
        String phone = newPhone();
        type(regist, R.id.et_phone, phone);
        type(regist, R.id.et_email, phone + "@mail.cn");
        type(regist, R.id.et_pwd, "abc123");
        type(regist, R.id.et_affrim_pwd, "abc123");
        click(regist, R.id.bt_regist);
        awaitToast("请阅读并同意我们的用户协议");
        ((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
        click(regist, R.id.bt_regist);
        awaitToast("注册成功");
        assertEquals(phone + "@mail.cn", backend.user(phone).get("email"));
        assertTokenValid();
        assertTrue(regist.isFinishing());
    }

    @Test
    public void registByPhoneCodeStoresToken() throws Exception {
        RegistActivity regist = start(RegistActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
        String phone = newPhone();
        type(regist, R.id.et_phone, phone);
        ((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
        click(regist, R.id.bt_code);
        awaitToast("发送成功");
        type(regist, R.id.et_code, backend.lastCode(phone));
        type(regist, R.id.et_new_pwd, "abc123");
        click(regist, R.id.bt_regist);
        awaitToast("注册成功");
        assertEquals(Md5.GetMD5Code("abc123"), backend.user(phone).get("password"));
        assertTokenValid();
    }

    @Test
    public void findPwdByEmailCodeResetsPassword() throws Exception {
        String phone = registered();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_find_pwd);
        FindPwdActivity find = follow(FindPwdActivity.class);
        type(find, R.id.et_email, phone + "@mail.cn");
        click(find, R.id.bt_code);
        awaitToast("发送成功");
        type(find, R.id.et_code, backend.lastCode(phone + "@mail.cn"));
        type(find, R.id.et_new_pwd, "new789");
        type(find, R.id.et_affrim_pwd, "new789");
        click(find, R.id.bt_update);
        awaitToast("密码修改成功,请牢记你的新密码");
        assertTokenValid();
        assertEquals("01", loginResult(phone, "new789"));
        assertEquals("04", loginResult(phone, "abc123"));
    }

    @Test
    public void updatePwdChecksOldPassword() throws Exception {
        String phone = signedIn();
        UpdatePwdActivity update = start(UpdatePwdActivity.class);
        type(update, R.id.et_old_pwd, "wrong1");
        type(update, R.id.et_new_pwd, "new456");
        type(update, R.id.et_affrim_pwd, "new456");
        click(update, R.id.bt_upload);
        awaitToast("旧密码不正确");
        type(update, R.id.et_old_pwd, "abc123");
        click(update, R.id.bt_upload);
        awaitToast("修改成功,请妥善保管你的新密码");
        assertEquals("01", loginResult(phone, "new456"));
    }

    @Test
    public void pushPayloadNotifiesAndClientIdIsSentAtLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.igexin.sdk.action.citizens").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(push).putExtra("action", 10001).putExtra("payload", "报料已受理".getBytes())
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("报料已受理", shadowOf(shown).getContentText());
        assertEquals(WelcomActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        app.sendBroadcast(new Intent(push).putExtra("action", 10002).putExtra("clientid", "cid-42"));
        idle();
        String phone = registered();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.bt_login);
        await(() -> "cid-42".equals(backend.user(phone).get("cid")));
    }

    @Test
    public void supersededTokenOpensReloginDialog() throws Exception {
        String phone = signedIn();
        loginResult(phone, "abc123");
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到你的账户在其他设备登陆,请重新登陆并及时修改密码",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertTrue(dialog.findViewById(R.id.bt_dialog_right).performClick());
        assertTrue(prefs().getAll().isEmpty());
        follow(LoginActivity.class);
    }

    @Test
    public void httpResultCodesReachTheirCallbacks() throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath().substring(1);
            byte[] b = (p.equals("text") ? "<html>" : "{\"result\":\"" + p + "\"}").getBytes();
            ex.sendResponseHeaders(p.equals("500") ? 500 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + fake.getAddress().getPort() + "/";
        Map<String, String> got = new ConcurrentHashMap<>();
        for (String p : new String[]{"01", "16", "17", "04", "text", "500"}) {
            request(base + p, p, got);
        }
        await(() -> got.size() == 6);
        fake.stop(0);
        request(base + "01", "refused", got);
        await(() -> got.size() == 7);
        assertEquals("ok:01", got.get("01"));
        assertEquals("ok:16", got.get("16"));
        assertEquals("ok:17", got.get("17"));
        assertEquals("error:用户名或密码错误", got.get("04"));
        assertEquals("error:未知错误", got.get("text"));
        assertEquals("fail:Internal Server Error", got.get("500"));
        assertEquals("fail:服务器连接超时", got.get("refused"));
    }

    @Test
    public void stringRules() {
        assertTrue(MyStringUtils.isHandset("13912345678"));
        assertFalse(MyStringUtils.isHandset("12912345678"));
        assertFalse(MyStringUtils.isHandset("1391234567"));
        assertFalse(MyStringUtils.isHandset("139123456789"));
        assertFalse(MyStringUtils.isHandset("1391234567a"));
        assertFalse(MyStringUtils.isHandset(""));
        assertTrue(MyStringUtils.isEmail("li.ming_1@mail.example.cn"));
        assertFalse(MyStringUtils.isEmail("liming@mail"));
        assertFalse(MyStringUtils.isEmail("liming.mail.cn"));
        assertFalse(MyStringUtils.isEmail("li ming@mail.cn"));
        assertFalse(MyStringUtils.isEmail("@mail.cn"));
        assertTrue(MyStringUtils.checkPassword("abc123"));
        assertTrue(MyStringUtils.checkPassword("abcdefgh12345678"));
        assertFalse(MyStringUtils.checkPassword("abc12"));
        assertFalse(MyStringUtils.checkPassword("abcdefgh123456789"));
        assertFalse(MyStringUtils.checkPassword("abc 123"));
    }

    /** A registered account (password abc123, e-mail phone@mail.cn), not logged in; returns its phone. */
    private static String registered() throws Exception {
        String phone = newPhone();
        post("appaccountController/registered.do", "phone", phone, "email", phone + "@mail.cn", "password", Md5.GetMD5Code("abc123"));
        return phone;
    }

    private static String loginResult(String phone, String password) throws Exception {
        return new JSONObject(post("appaccountController/loginByNAP.do", "phone", phone, "password", Md5.GetMD5Code(password), "cid", ""))
                .getString("result");
    }

    /** The stored apptoken is the account's current one. */
    private static void assertTokenValid() throws Exception {
        String token = prefs().getString("apptoken", "");
        assertEquals("01", new JSONObject(post("appaccountController/loginByToken.do", "apptoken", token)).getString("result"));
    }

    /** The shown window (activity, popup) that shows a view with this id. */
    private static View window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown()) {
                return windows.getRootView(name);
            }
        }
        return null;
    }

    private static void request(String url, String key, Map<String, String> got) {
        HttpNetRequest request = new HttpNetRequest(RuntimeEnvironment.getApplication(), url, new HashMap<>());
        request.setCallBackLisentener(new HttpNetRequest.CallBack() {
            public void onSuccess(JSONObject result) {
                got.put(key, "ok:" + result.optString("result"));
            }

            public void onError(String errorMsg) {
                got.put(key, "error:" + errorMsg);
            }

            public void onFailure(String failMsg) {
                got.put(key, "fail:" + failMsg);
            }
        });
        request.request();
    }
}
