/*
 * Feedback screen: the user types text and taps send, and the trimmed text is posted with the user
 * token to the feedback URL. A successful reply thanks the user and closes the screen. The views
 * looked up in initView are the ones initController and initListener later configure. A loading
 * dialog stays up from submission until one of the three request callbacks dismisses it.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeetBackActivity extends BaseActivity {
    private Context mContext;
    private HeaderLayout mTitleBar;
    private EditText et_content;
    private Button bt_send;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_feet_back);
        // Kept for building the HttpNetRequest in sendFeedback.
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        et_content = (EditText) findViewById(R.id.et_content);
        bt_send = (Button) findViewById(R.id.bt_send);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("意见反馈", R.drawable.back_icon);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty, so it shows the prompt
                // instead of sending.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入反馈内容");
                } else {
                    sendFeedback(content);
                }
            }
        });
    }

    private void sendFeedback(String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        map.put("content", content);
        // The dialog is shown before the request starts, and each of the three callbacks below
        // dismisses it. Any new outcome path must also call dissLoadingDialog, or the dialog stays
        // up.
        showLoadingDialog("正在提交", false);
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_FEEDBACK, map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                showToast("感谢您的反馈");
                // The screen closes only on success. On error or failure the typed text stays so
                // the user can send again.
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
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
