/*
 * Base for the app's screens: onCreate runs four abstract hooks in a fixed order (layout, views,
 * data, listeners) and then registers the activity with ActivityManager, which onDestroy removes
 * again. It implements IBaseView's feedback with toasts and one lazily created ProgressDialog. It
 * also reads the user token, push id and login type from the preference file named by
 * ConfigurationSettings.SDF_NAME, each with its own default.
 */
package com.pritarix.citizens.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Config;
import com.pritarix.citizens.configration.ConfigurationSettings;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.ActivityManager;
import com.pritarix.citizens.util.SharedPrefusUtil;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends Activity implements IBaseView {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView can only find views after initContentView sets the layout,
        // and initController and initListener use the views found there.
        initContentView();
        initView();
        initController();
        initListener();
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the manager's list before the framework tears it down.
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    /** 设置布局 */
    public abstract void initContentView();

    /** 查找控件 */
    public abstract void initView();

    /** 初始化数据 */
    public abstract void initController();

    /** 设置监听 */
    public abstract void initListener();

    /** 标题栏 */
    public HeaderLayout getTitleBar() {
        return (HeaderLayout) findViewById(R.id.titleBar);
    }

    /** 用户token, 未登录为"" */
    public String getUserToken() {
        // Every call reads the stored value again, so a token saved after login is seen at once.
        return SharedPrefusUtil.getValue(this, ConfigurationSettings.SDF_NAME, ConfigurationSettings.SDF_USER_TOKEN, "");
    }

    /** 推送cid, 没有时为null */
    public String getUserCid() {
        return SharedPrefusUtil.getValue(this, ConfigurationSettings.SDF_NAME, ConfigurationSettings.SDF_DEVICE_TOKEN, null);
    }

    /** 登录类型, 没有时为app账号登录 */
    public String getUserLoginType() {
        return SharedPrefusUtil.getValue(this, ConfigurationSettings.SDF_NAME, ConfigurationSettings.SDF_USER_LOGIN_TYPE, Config.APP_LOGIN);
    }

    @Override
    public void showProgress(boolean isRereshing, String text) {
        // isRereshing is ignored; the dialog is always shown with the given text and cannot be
        // cancelled by the user.
        showLoadingDialog(text, false);
    }

    @Override
    public void hideProgress() {
        dissLoadingDialog();
    }

    @Override
    public void showNetError() {
        showToast("当前没有可用网络");
    }

    @Override
    public void showToast(final String toast) {
        // Posting through runOnUiThread lets network callbacks on background threads call this; on
        // the UI thread the toast runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showToast(int toastID) {
        // The resource id is turned into its string first and then takes the same path as the text
        // version.
        showToast(getString(toastID));
    }

    @Override
    public void showParseError() {
        showToast("数据解析失败");
    }

    @Override
    public void showLoadingDialog(String dialogMsg, boolean isCancel) {
        // A single dialog is reused, so a second call only updates the message and cancel setting
        // of the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(dialogMsg);
        loadingDialog.setCancelable(isCancel);
        loadingDialog.show();
    }

    @Override
    public void dissLoadingDialog() {
        // The guard makes hiding harmless when the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
