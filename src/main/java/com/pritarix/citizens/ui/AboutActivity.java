/*
 * Shows an about screen whose title bar has a back button that closes the activity, and whose text
 * view shows the app name joined to the installed version name. The views found in initView are
 * used by initController and initListener, so both of those must run after it.
 */
package com.pritarix.citizens.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * Describe: 关于我们
 */

public class AboutActivity extends BaseActivity {


    private HeaderLayout mTitleBar;
    private TextView tv_version;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void initController() {
        // Title plus a left icon only; the back click itself is wired in initListener.
        mTitleBar.setTitleBar("关于我们", R.drawable.back_icon);
        tv_version.setText(getVersion());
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


    /**
     * Reads the versionName of this app's own package and appends it directly after the app_name
     * string with no separator, so a version "1.0" gives the name followed by "1.0". If the
     * package lookup throws, the app_version_error string is returned instead, so the caller gets
     * text rather than an exception.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return this.getString(R.string.app_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.app_version_error);
        }
    }
}
