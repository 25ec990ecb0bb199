/*
 * Registers a new account with a phone number, an SMS code and a password. The code button checks
 * the phone number and the agreement box, then requests a code and locks itself behind a
 * one-minute countdown. The register button checks all three fields and posts them with the
 * password passed through Md5.GetMD5Code. A successful registration stores the returned token in
 * shared preferences and closes the screen, and onDestroy cancels any running countdown.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.Md5;
import com.pritarix.citizens.util.MyStringUtils;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity {

    private Context mContext;
    private HeaderLayout mTitleBar;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_pwd;
    private Button bt_regist;
    private CheckBox cb_agree;
    private TextView tv_ment;
    private Button bt_code;
    /**
     * 60,000 ms: how long the code button stays locked after a request.
     */
    private long countMillions = 1000l * 60l;//默认一分钟
    private CountDownTimer countDownTimer;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_regist);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_new_pwd);
        bt_regist = (Button) findViewById(R.id.bt_regist);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        tv_ment = (TextView) findViewById(R.id.tv_ment);
        bt_code = (Button) findViewById(R.id.bt_code);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("注册", R.drawable.back_icon);

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initListener() {

        bt_code.setOnClickListener(new MyOnClickListener());
        bt_regist.setOnClickListener(new MyOnClickListener());
        tv_ment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, UserAgreementActivity.class));
            }
        });
    }

    /**
     * One handler for both buttons, dispatching on the clicked view's id; each button gets its own
     * instance, and since it holds no fields they behave the same.
     */
    public class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_code:
                    // Checks run in order and stop at the first failure, so only one toast is
                    // shown; the agreement box is checked last.
                    if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                        showToast("手机号码不能为空");
                    } else if (!MyStringUtils.isHandset(et_phone.getText().toString().trim())) {
                        showToast("请输入正确的手机号码");
                    } else if (!cb_agree.isChecked()) {
                        showToast("请阅读并同意我们的用户协议");
                    } else {
                        initCountTimer();
                    }
                    break;
                case R.id.bt_regist:
                    userRegist();
                    break;
            }

        }
    }

    /**
     * 用户注册
     */
    private void userRegist() {

        // Every field is trimmed before checking and sending, and emptiness is checked for all
        // fields before any format check.
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            showToast("手机号码不能为空");
        } else if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
            showToast("密码不能为空");
        } else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
            showToast("验证码不能空");
        } else if (!MyStringUtils.isHandset(et_phone.getText().toString().trim())) {
            showToast("请输入正确的手机号码");
        } else if (!MyStringUtils.checkPassword(et_pwd.getText().toString().trim())) {
            showToast("密码格式不对");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", et_phone.getText().toString().trim());
            map.put("code", et_code.getText().toString().trim());
            // The password is sent after Md5.GetMD5Code, not as typed.
            map.put("password", Md5.GetMD5Code(et_pwd.getText().toString().trim()));

            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_REGIST, map);
            showLoadingDialog("注册中", false);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(String errorMsg) {
                    dissLoadingDialog();
                    showToast(errorMsg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    dissLoadingDialog();
                    showToast("注册成功");
                    try {
                        // The token is stored under key apptoken in the USER preferences; finish
                        // runs only if reading token succeeds, so a reply without it leaves the
                        // screen open after the success toast.
                        SharedPrefusUtil.putValue(mContext, "USER", "apptoken", result.getString("token"));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String failMsg) {
                    dissLoadingDialog();
                    showToast(failMsg);
                }
            });
            netRequest.request();

        }


    }

    /**
     * 设置倒计时
     */
    private void initCountTimer() {
        // The button is disabled before the request and the countdown starts without waiting for
        // the reply, so even a failed send locks the button for the full minute.
        bt_code.setEnabled(false);
        sendMsgCode();
        countDownTimer = new CountDownTimer(countMillions, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 59,400 ms left shows 59秒.
                bt_code.setText(millisUntilFinished / 1000L + "秒");
            }

            @Override
            public void onFinish() {
                // Only the end of the timer re-enables the button.
                bt_code.setText("再次发送验证码");
                bt_code.setEnabled(true);
            }
        }.start();
    }

    /**
     * 获取验证码
     */
    private void sendMsgCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString().trim());
        map.put("genre", "1");
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_GET_MSG_CODE, map);
        showLoadingDialog("操作中", false);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Success only shows a toast; the countdown is already running.
                dissLoadingDialog();
                showToast("发送成功");
            }

            @Override
            public void onFailure(String failMsg) {
                dissLoadingDialog();
                showToast(failMsg);
            }
        });
        netRequest.request();

    }

    @Override
    protected void onDestroy() {
        // Null until the first code request; cancelling stops ticks from updating the button after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
