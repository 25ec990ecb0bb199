/*
 * Posts a comment on the item whose id arrives in the launching intent's "id" extra, with an
 * anonymity flag taken from a checkbox. initController reads the id into caseId and initListener
 * wires the controls, so both have to run before the upload button can send anything. On success
 * the screen sets result code 1 and finishes, letting the caller know a comment was posted; errors
 * and failures only show a toast.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class UserToCommentActivity extends BaseActivity {
    private HeaderLayout mTitleBar;
    private EditText et_content;
    private CheckBox cb_incognito;
    private Button bt_upload;
    //记录当前是否是匿名状态
    private int isIncognito=0;
    private Context mContext;
    private String caseId;
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_user_comment);
        mContext=this;

    }

    @Override
    public void initView() {
        mTitleBar= (HeaderLayout) findViewById(R.id.titleBar);
        et_content=(EditText)findViewById(R.id.et_content);
        cb_incognito=(CheckBox)findViewById(R.id.cb_incognito);
        bt_upload=(Button)findViewById(R.id.bt_upload);


    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("评论",R.drawable.back_icon);
        caseId=getIntent().getExtras().getString("id");

    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadComment();

            }
        });
        cb_incognito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isIncognito=1;
                }else{
                    isIncognito=0;
                }
            }
        });
        // The checkbox starts checked, so comments default to anonymous. The listener is attached
        // first so that this call, when it changes the state, also sets isIncognito to 1.
        cb_incognito.setChecked(true);

    }
    private void uploadComment(){
        // Whitespace-only input does nothing and shows no toast, while the content itself is sent
        // untrimmed, spaces included.
        if(!TextUtils.isEmpty(et_content.getText().toString().trim())) {
            HashMap<String,String> map=new HashMap<>();
            map.put("apptoken",getUserToken());
            map.put("content",et_content.getText().toString());
            // caseId from the launching intent is sent as fid, tying the comment to that item.
            map.put("fid",caseId);
            map.put("incognito",String.valueOf(isIncognito));
            HttpNetRequest netRequest=new HttpNetRequest(mContext, Constans.URL_CASE_COMMENT_SCORE,map);
            showLoadingDialog("上传中",false);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(String errorMsg) {
                    dissLoadingDialog();
                    showToast(errorMsg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    dissLoadingDialog();
                    showToast("上传成功");
                    // Result code 1 is set only on success, so a caller checking for it can
                    // refresh its comment list after a new post.
                    setResult(1);
                    finish();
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
