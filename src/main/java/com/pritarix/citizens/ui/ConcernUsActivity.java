package com.pritarix.citizens.ui;

import android.view.View;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * 关注我们（正文在布局里，取自字符串资源）
 */
public class ConcernUsActivity extends BaseActivity {
    private HeaderLayout mTitleBar;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_concern_us);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("关注我们", R.drawable.back_icon);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
