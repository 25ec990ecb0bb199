/*
 * In-app browser that shows the intent's "title" in the header and loads its "url" into a WebView
 * with JavaScript enabled. The back arrow closes the screen. onDestroy releases the WebView before
 * the activity's own teardown.
 */
package com.pritarix.citizens.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * 网页：extras "url" 和 "title"，页面在应用内打开
 */
public class WebViewActivity extends BaseActivity {
    private HeaderLayout mTitleBar;
    private WebView webView;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar(getIntent().getStringExtra("title"), R.drawable.back_icon);
        // JavaScript is off by default in a WebView, so pages that rely on scripts need this line.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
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

    @Override
    protected void onDestroy() {
        // The WebView cannot be used after destroy, so nothing later in teardown may touch it.
        webView.destroy();
        super.onDestroy();
    }
}
