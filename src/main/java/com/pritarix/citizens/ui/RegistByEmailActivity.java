/*
 * Collects a phone number, an email and a password typed twice, checks them on the device, and
 * posts them to the registration endpoint. initController and initListener use the views that
 * initView looks up, so initView has to run first. Tapping the register button runs userRegist. It
 * stops at the first failed check and shows a toast; only when every check passes does it send an
 * MD5 hash of the trimmed password. On success it saves the returned token under the USER
 * preferences and closes the screen.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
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
import com.pritarix.citizens.view.EmailAutoCompleteTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册
 *
 */
public class RegistByEmailActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_affrim_pwd;
    private CheckBox cb_agree;
    private TextView tv_ment;
    private Button bt_regist;
    private EmailAutoCompleteTextView et_email;
    private HeaderLayout mTitleBar;
    /**
     * Holds this activity, so the anonymous listeners and callbacks below can start activities and
     * build the request with it.
     */
    private Context mContext;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_regist_email);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_email = (EmailAutoCompleteTextView) findViewById(R.id.et_email);
        et_affrim_pwd = (EditText) findViewById(R.id.et_affrim_pwd);
        bt_regist = (Button) findViewById(R.id.bt_regist);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        tv_ment = (TextView) findViewById(R.id.tv_ment);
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
        bt_regist.setOnClickListener(new MyOnClickListener());
        tv_ment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, UserAgreementActivity.class));
            }
        });
    }

    /**
     * Only bt_regist gets this listener, so the switch has one live case; any other view id falls
     * through and does nothing.
     */
    public class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
        // Checks run in a fixed order on trimmed text, so surrounding spaces never count. For
        // example, a valid phone with a bad email shows only the email toast and sends nothing.
        if (!MyStringUtils.isHandset(et_phone.getText().toString().trim())) {
            showToast("请输入正确的手机号码");
        } else if (!MyStringUtils.isEmail(et_email.getText().toString().trim())) {
            showToast("请输入正确的邮箱");
        } else if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
            showToast("密码不能为空");
        } else if (!(MyStringUtils.checkPassword(et_pwd.getText().toString().trim()))) {
            showToast("密码格式不对");
        } else if (!et_pwd.getText().toString().trim().equals(et_affrim_pwd.getText().toString().trim())) {
            showToast("两次密码输入不一致");
        } else if (!cb_agree.isChecked()) {
            showToast("请阅读并同意我们的用户协议");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("phone", et_phone.getText().toString().trim());
            map.put("email", et_email.getText().toString().trim());
            // The password is sent as an MD5 hash, not as typed. Trimming happens before hashing,
            // so " abc " and "abc" give the same hash.
            map.put("password", Md5.GetMD5Code(et_pwd.getText().toString().trim()));
            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_REGIST, map);
            // The dialog is shown before the request starts and is dismissed in each of the three
            // callbacks, whichever one the request reports.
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
                    // If the response has no "token" string, getString throws and the exception is
                    // only printed. finish is then skipped, so the screen stays open even though
                    // the success toast has already shown.
                    try {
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

}
