/*
 * Static text page: it loads the shared activity_text_page layout, sets the title "关注我们" with a
 * back icon, fills the body from the concern_us_content string resource, and finishes when the
 * back icon is tapped.
 */
package com.pritarix.citizens.ui;

import android.view.View;
import android.widget.TextView;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * 关注我们（一段取自字符串资源的正文）
 */
public class ConcernUsActivity extends BaseActivity {
    protected HeaderLayout mTitleBar;
    protected TextView tv_content;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_text_page);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("关注我们", R.drawable.back_icon);
        // The int overload looks up the string resource, so the text comes from the resource files
        // and not from code.
        tv_content.setText(R.string.concern_us_content);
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
