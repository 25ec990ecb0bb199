/*
 * Lets a logged-in user change their password. When the upload button is tapped, the three fields
 * are checked in a fixed order. Only when every check passes are the old and new passwords hashed
 * with Md5.GetMD5Code and posted with the user token through HttpNetRequest. The init methods
 * share the view fields, so initView has to run before initController and initListener dereference
 * them. A successful response closes the screen; errors and failures only show the message as a
 * toast and leave the entered values in place.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.Md5;
import com.pritarix.citizens.util.MyStringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity {
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_affrim_pwd;
    private Button bt_upload;
    private HeaderLayout mTitleBar;
    private Context mContext;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_update_pwd);
        mContext=this;

    }

    @Override
    public void initView() {
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_affrim_pwd = (EditText) findViewById(R.id.et_affrim_pwd);
        bt_upload = (Button) findViewById(R.id.bt_upload);
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);

    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("修改密码", R.drawable.back_icon);

    }

    @Override
    public void initListener() {
        bt_upload.setOnClickListener(onClickListener);
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Dispatches on the view id so one listener could serve several buttons; only bt_upload is
     * handled, and any other id is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_upload:
                    updatePassword();
                    break;

            }
        }
    };
    /**
     * Validation stops at the first failing rule, each with its own toast: old password empty,
     * either new field empty, new password rejected by MyStringUtils.checkPassword, then the two
     * new entries differing. Every comparison uses trimmed text, so "abc123 " and "abc123" count
     * as equal and a whitespace-only entry counts as empty.
     */
    private void updatePassword(){
        if(TextUtils.isEmpty(et_old_pwd.getText().toString().trim())){
            showToast("密码不能为空");
        }else if(TextUtils.isEmpty(et_new_pwd.getText().toString().trim())||TextUtils.isEmpty(et_affrim_pwd.getText().toString().trim())){
            showToast("新密码不能为空");
        }else if(!MyStringUtils.checkPassword(et_new_pwd.getText().toString().trim())){
            showToast("密码格式不对");
        }else if(!et_new_pwd.getText().toString().trim().equals(et_affrim_pwd.getText().toString().trim())){
            showToast("两次输入的密码不一致");
        }else{
            HashMap<String,String> map=new HashMap<>();
            map.put("apptoken",getUserToken());
            map.put("oldpassword", Md5.GetMD5Code(et_old_pwd.getText().toString().trim()));
            // The confirmation field is sent here; the earlier equality check guarantees it
            // matches the new password after trimming.
            map.put("password",Md5.GetMD5Code(et_affrim_pwd.getText().toString().trim()));
           HttpNetRequest httpNetRequest=new HttpNetRequest(mContext, Constans.URL_FIND_PWD,map);
           httpNetRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
               @Override
               public void onError(String errorMsg) {
                   showToast(errorMsg);
               }

               @Override
               public void onSuccess(JSONObject result) {
                    showToast("修改成功,请妥善保管你的新密码");
                   finish();
               }

               @Override
               public void onFailure(String failMsg) {
                  showToast(failMsg);
               }
           });
            httpNetRequest.request();

        }



    }


}
