/*
 * Lets the user type a new nickname and hands it back to the calling screen as the data extra when
 * save is tapped, or closes with no result on back.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * 修改昵称
 */

public class NickUpdateActivity extends BaseActivity {
    private Context mContext;
    private HeaderLayout mTitleBar;
    private EditText et_nick;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_nick_update);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        et_nick = (EditText) findViewById(R.id.et_nick);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBarRightText("昵称", "保存", R.drawable.back_icon);
    }

    @Override
    public void initListener() {

        mTitleBar.setRightTvListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is refused; the text is not trimmed, so a name made of
                // spaces passes and is returned as typed.
                if (TextUtils.isEmpty(et_nick.getText().toString())) {
                    showToast("昵称不能为空");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", et_nick.getText().toString());
                    // UserInfoActivity.NICK_REQUEST_CODE is passed as the result code, so the
                    // caller must compare resultCode against that value.
                    setResult(UserInfoActivity.NICK_REQUEST_CODE, intent);
                    finish();
                }
            }
        });

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
