/*
 * Robolectric tests that drive the account screens against the backend from AppHost: token-based
 * start-up, password and third-party login, registration, password reset and change, push messages
 * and HTTP error mapping. Each test sets up state through backend calls or the 'USER' preferences,
 * types and clicks, waits with await or awaitToast, then checks preferences, backend records or
 * the next started activity.
 */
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

import com.pritarix.citizens.config.Constans;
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import server.BackendServer;

public class AccountTest extends AppHost {

    /**
     * With no token, then with one the backend does not know, WelcomActivity must lead to
     * LoginActivity; the second case also shows the invalid-token toast.
     */
    @Test
    public void welcomeWithoutOrWithUnknownTokenOpensLogin() throws Exception {
        start(WelcomActivity.class);
        // Advances the main looper's clock three seconds so delayed work posted by WelcomActivity
        // runs before follow checks which activity started next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(LoginActivity.class);
        prefs().edit().putString("apptoken", "unknown").apply();
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitToast("token无效");
        follow(LoginActivity.class);
    }

    @Test
    public void welcomeWithTokenStoresProfileAndOpensMain() throws Exception {
        String phone = signedIn();
        post("appaccountController/modifyData.do", "apptoken", token(), "name", "smileface");
        // Only phone is removed and the token kept, so the await passes only once WelcomActivity
        // has stored the phone again from the backend.
        prefs().edit().remove("phone").apply();
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> phone.equals(prefs().getString("phone", null)));
        follow(MainActivity.class);
    }

    @Test
    public void loginStoresProfileAndTokenOpensMainAndSendsPushClientId() throws Exception {
        String phone = signedIn();
        post("appaccountController/modifyData.do", "apptoken", token(), "name", "smileface");
        // Clearing every preference first means the phone, user_id, login type and token checked
        // below can only come from this login.
        prefs().edit().clear().apply();
        // A push broadcast carrying client id cid-42 before login; the backend cid check at the
        // end shows the login request sent it.
        RuntimeEnvironment.getApplication().sendBroadcast(push().putExtra("action", 10002).putExtra("clientid", "cid-42"));
        idle();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        click(login, R.id.bt_login);
        // An empty password must stop at the toast with no dialog shown, which the test reads as
        // no request sent.
        awaitToast("密码不能为空");
        assertNull("sent", ShadowDialog.getLatestDialog());
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.bt_login);
        await(() -> phone.equals(prefs().getString("phone", null)));
        follow(MainActivity.class);
        assertEquals(backend.user(phone).get("user_id"), prefs().getString("user_id", null));
        assertEquals("LOGIN_APP_TYPE", prefs().getString("login", null));
        assertEquals("cid-42", backend.user(phone).get("cid"));
        assertTokenValid();
    }

    @Test
    public void wechatLoginStoresProfileAndSaveUserRegisters() throws Exception {
        // Seeds the platform's local profile store for the login click; per the assertions below,
        // nickname becomes username, icon becomes face and gender 0 is stored as sex 1.
        ShareSDK.initSDK(RuntimeEnvironment.getApplication());
        PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
        db.put("token", "wx-token");
        db.put("nickname", "微信用户");
        db.put("icon", "http://wx.example/icon.png");
        db.put("gender", "0");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_wechat);
        // The registration popup is not in the activity's view tree, so window searches the shown
        // windows for it.
        await(() -> window(R.id.bt_regist) != null);
        assertEquals("微信用户", prefs().getString("username", null));
        assertEquals("http://wx.example/icon.png", prefs().getString("face", null));
        assertEquals("1", prefs().getString("sex", null));
        assertEquals("wechat", prefs().getString("login", null));
        String phone = newPhone();
        // Fields are set on the popup's own views because type only searches the activity.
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
        // Opens the agreement screen from registration and checks its text; regist stays usable
        // afterwards for the form.
        click(regist, R.id.tv_ment);
        UserAgreementActivity agreement = follow(UserAgreementActivity.class);
        assertTrue(((TextView) agreement.findViewById(R.id.tv_content)).getText().toString().contains("用户协议"));
        String phone = newPhone();
        type(regist, R.id.et_phone, phone);
        type(regist, R.id.et_email, phone + "@mail.cn");
        type(regist, R.id.et_pwd, "abc123");
        type(regist, R.id.et_affrim_pwd, "abc123");
        // The first submit, with the agreement box unticked, must be refused by toast; the second,
        // after ticking it, must register.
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
        // lastCode reads the verification code the backend recorded for this phone.
        type(regist, R.id.et_code, backend.lastCode(phone));
        type(regist, R.id.et_new_pwd, "abc123");
        click(regist, R.id.bt_regist);
        awaitToast("注册成功");
        // The backend holds the MD5 of the plain password, so the app hashes it before sending.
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
        // The code is recorded under the e-mail address it was sent to.
        type(find, R.id.et_code, backend.lastCode(phone + "@mail.cn"));
        type(find, R.id.et_new_pwd, "new789");
        type(find, R.id.et_affrim_pwd, "new789");
        click(find, R.id.bt_update);
        awaitToast("密码修改成功,请牢记你的新密码");
        assertTokenValid();
        // Result 01 for the new password and 04 for the old one, the code that
        // httpErrorAnswersReachTheirCallbacks sees as the wrong-credentials error.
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
    public void pushPayloadPostsNotificationOpeningWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Action 10001 carries payload bytes; the notification text must equal the payload and its
        // tap must open WelcomActivity.
        app.sendBroadcast(push().putExtra("action", 10001).putExtra("payload", "报料已受理".getBytes())
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("报料已受理", shadowOf(shown).getContentText());
        assertEquals(WelcomActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void supersededTokenOpensReloginDialog() throws Exception {
        String phone = signedIn();
        // A second direct login supersedes the token signedIn stored, so WelcomActivity must show
        // the relogin dialog.
        loginResult(phone, "abc123");
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到你的账户在其他设备登陆,请重新登陆并及时修改密码",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirming the dialog must wipe every stored preference and return to LoginActivity.
        assertTrue(dialog.findViewById(R.id.bt_dialog_right).performClick());
        assertTrue(prefs().getAll().isEmpty());
        follow(LoginActivity.class);
    }

    @Test
    public void httpErrorAnswersReachTheirCallbacks() throws Exception {
        String phone = registered();
        // Four requests take four failure routes: wrong password, the just-published version's
        // download url, a missing image, and a server started and stopped at once so nothing
        // listens on its port.
        backend.publishVersion(1, "1.0", "", new byte[]{1});
        String apk = new JSONObject(post("appcollecController/version.do")).getJSONObject("pd").getString("url");
        BackendServer gone = BackendServer.start(0, Paths.get("src/main/assets/area.txt"));
        gone.stop();
        // A ConcurrentHashMap so callbacks can write from whichever thread delivers them while
        // await polls its size.
        Map<String, String> got = new ConcurrentHashMap<>();
        HashMap<String, String> wrong = new HashMap<>();
        wrong.put("phone", phone);
        wrong.put("password", Md5.GetMD5Code("wrong1"));
        request(Constans.URL_LOGIN, wrong, "04", got);
        request(apk, new HashMap<>(), "text", got);
        request(Constans.URL_DOWN_IMGS + "/none.jpg", new HashMap<>(), "404", got);
        request(gone.host() + "zhcs/appaccountController/loginByNAP.do", new HashMap<>(), "refused", got);
        await(() -> got.size() == 4);
        // The ok, error or fail prefix shows which callback ran: onError for result 04 and for an
        // unusable answer, onFailure for the 404 status and the refused connection.
        assertEquals("error:用户名或密码错误", got.get("04"));
        assertEquals("error:未知错误", got.get("text"));
        assertEquals("fail:Not Found", got.get("404"));
        assertEquals("fail:服务器连接超时", got.get("refused"));
    }

    @Test
    public void stringRules() {
        // Mobile rule: leading 1, second digit 3-9, exactly 11 digits, digits only.
        assertTrue(MyStringUtils.isHandset("13912345678"));
        assertFalse(MyStringUtils.isHandset("12912345678"));
        assertFalse(MyStringUtils.isHandset("1391234567"));
        assertFalse(MyStringUtils.isHandset("139123456789"));
        assertFalse(MyStringUtils.isHandset("1391234567a"));
        // E-mail needs a non-empty local part, '@', a dotted domain ending in two or more letters,
        // and no spaces.
        assertTrue(MyStringUtils.isEmail("li.ming_1@mail.example.cn"));
        assertFalse(MyStringUtils.isEmail("liming@mail"));
        assertFalse(MyStringUtils.isEmail("liming.mail.cn"));
        assertFalse(MyStringUtils.isEmail("li ming@mail.cn"));
        assertFalse(MyStringUtils.isEmail("@mail.cn"));
        // Passwords are 6 to 16 letters or digits; 5 or 17 characters, or a space, are rejected.
        assertTrue(MyStringUtils.checkPassword("abc123"));
        assertTrue(MyStringUtils.checkPassword("abcdefgh12345678"));
        assertFalse(MyStringUtils.checkPassword("abc12"));
        assertFalse(MyStringUtils.checkPassword("abcdefgh123456789"));
        assertFalse(MyStringUtils.checkPassword("abc 123"));
    }

    /**
     * Posts a password login straight to the backend and returns only its result code;
     * supersededTokenOpensReloginDialog relies on it replacing the stored token.
     */
    private static String loginResult(String phone, String password) throws Exception {
        return new JSONObject(post("appaccountController/loginByNAP.do", "phone", phone, "password", Md5.GetMD5Code(password), "cid", ""))
                .getString("result");
    }

    /** The stored apptoken is the account's current one. */
    private static void assertTokenValid() throws Exception {
        // Empty text when no token was stored; the backend must answer 01 for the stored token.
        String token = prefs().getString("apptoken", "");
        assertEquals("01", new JSONObject(post("appaccountController/loginByToken.do", "apptoken", token)).getString("result"));
    }

    /** The shown window (activity, popup) that shows a view with this id. */
    private static View window(int id) {
        // Returns the first root view whose tree shows a view with this id; null lets await keep
        // polling until a popup appears.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown()) {
                return windows.getRootView(name);
            }
        }
        return null;
    }

    private static Intent push() {
        // setPackage limits the push broadcast to receivers in the app's own package.
        return new Intent("com.igexin.sdk.action.citizens").setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Runs one app HttpNetRequest and stores its outcome in got under key, prefixed by which
     * callback fired.
     */
    private static void request(String url, HashMap<String, String> map, String key, Map<String, String> got) {
        HttpNetRequest request = new HttpNetRequest(RuntimeEnvironment.getApplication(), url, map);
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
