/*
 * Splash screen that fades in a background image, then sends the user to the main screen or the
 * login screen. After a three-second fade it checks the stored login type. For the three social
 * platforms, ShareSDK's authorization for that platform decides the route. Otherwise it posts the
 * saved app token to the token-login endpoint and copies the returned profile into the "USER"
 * preferences before opening the main screen. Each branch calls finish() after starting the next
 * screen.
 */
package com.pritarix.citizens.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.UserBean;
import com.pritarix.citizens.response.LoginResponse;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WelcomActivity extends BaseActivity {
    private ImageView iv_bg;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void initView() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
    }

    @Override
    public void initController() {
        // Push initialization gets the application context rather than this activity, which
        // finishes as soon as routing is done.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Fades from 30% to full opacity over 3000 ms; routing waits for this animation to end, so
        // the splash shows for about three seconds before any login check starts.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(3000);
        iv_bg.startAnimation(aa);
        // Only onAnimationEnd acts; it starts the login routing once the fade completes.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                tokenLogin();
            }
        });
    }

    @Override
    public void initListener() {

    }

    public void tokenLogin() {
        // ShareSDK is initialized here, before any getPlatform lookup below.
        ShareSDK.initSDK(this);
        // The login type is compared with exact lowercase strings; null or any other value falls
        // through to the token branch.
        if (getUserLoginType() != null && getUserLoginType().equals("wechat")) {
            Intent intent;
            // For a social login, the platform's own authorization validity alone decides between
            // the main and login screens; no request to this app's server is made in these
            // branches.
            if (ShareSDK.getPlatform(Wechat.NAME).isAuthValid()) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        } else if (getUserLoginType() != null && getUserLoginType().equals("qq")) {
            Intent intent;
            if (ShareSDK.getPlatform(QQ.NAME).isAuthValid()) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        } else if (getUserLoginType() != null && getUserLoginType().equals("weibo")) {
            Intent intent;
            if (ShareSDK.getPlatform(SinaWeibo.NAME).isAuthValid()) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            // With no saved token there is nothing to send, so it opens the login screen and
            // returns before building a request.
            if (TextUtils.isEmpty(getUserToken())) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("apptoken", getUserToken());
            // A null push client id is sent as an empty string, so the map never carries null into
            // the JSON body.
            map.put("cid", getUserCid() == null ? "" : getUserCid());

            final HttpNetRequest netRequest = new HttpNetRequest(WelcomActivity.this,
                    Constans.URL_LOGIN_BY_TOKEN, map);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {

                @Override
                public void onSuccess(JSONObject result) {
                    Gson gson = new Gson();
                    // The success payload is parsed again with Gson into LoginResponse; its pd
                    // field holds the profile that is written one key at a time into the "USER"
                    // preferences.
                    LoginResponse response = gson.fromJson(result.toString(), LoginResponse.class);
                    UserBean user = response.getPd();
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "user_id", user.getUser_id());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "username", user.getUsername());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "phone", user.getPhone());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "role_id", user.getRole_id());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "name", user.getName());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "addr", user.getAddr());
                    SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "sex", user.getSex());
                    // face is saved only when the raw JSON mentions "face" and the getter is
                    // non-null; semicolons are stripped, so "a.jpg;" is stored as "a.jpg". When
                    // face is absent, any value stored earlier is left as it was.
                    if(result.toString().contains("face") && user.getFace() != null) {
                        SharedPrefusUtil.putValue(WelcomActivity.this, "USER", "face", user.getFace().replace(";",""));
                    }
                    startActivity(new Intent(WelcomActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onError(String errorMsg) {
                    showToast(errorMsg);
                    startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                    finish();
                }

                @Override
                public void onFailure(String failMsg) {
                    showToast(failMsg);
                    startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                    finish();
                }
            });
            netRequest.request();
        }
    }
}
