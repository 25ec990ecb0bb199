/*
 * Drives the settings screen, where each row opens another screen, checks for updates, opens the
 * share sheet, logs out or clears the app's folder on external storage. initView must run before
 * initController and initListener, since both use the view fields it fills. Cache clearing goes
 * through the handler field: a click shows a dialog, a delayed post sends message 0, and the
 * handler then calls clearChache, which deletes the folder, refreshes the size label and reports
 * back with message 1 or 2. Logout clears local state only after the server accepts the request,
 * and then returns a result to the calling screen.
 */
package com.pritarix.citizens.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.update.UpdateManager;
import com.pritarix.citizens.util.GetFileSize;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：设置页面
 */

public class SettingActivity extends BaseActivity {
    private TextView tv_feet;
    private HeaderLayout mTitleBar;
    private Button bt_logout;
    private TextView tv_about;
    private TextView tv_update_pass, tv_version, tv_share;
    private RelativeLayout ry_cache, ry_version;
    private TextView tv_cache_size;
    private TextView tv_updade_version, tv_controller;
    /**
     * Marker for a new version, shown only while the "version" flag in the USER preferences is
     * true.
     */
    private ImageView iv_new;
    /**
     * Set in initContentView and used by the listeners and request callbacks, so those must not
     * run before it is assigned.
     */
    private Context mContext;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_setting);
        mContext = this;
    }

    @Override
    public void initView() {
        tv_feet = (TextView) findViewById(R.id.tv_feet);
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        bt_logout = (Button) findViewById(R.id.bt_logout);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_update_pass = (TextView) findViewById(R.id.tv_update_pass);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_share = (TextView) findViewById(R.id.tv_share);
        ry_cache = (RelativeLayout) findViewById(R.id.ry_cache);
        ry_version = (RelativeLayout) findViewById(R.id.ry_version);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        tv_updade_version = (TextView) findViewById(R.id.tv_updade_version);
        tv_controller = (TextView) findViewById(R.id.tv_controller);
        iv_new = (ImageView) findViewById(R.id.iv_new);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("设置", R.drawable.back_icon);
        // getVersion puts the app name before the package versionName, or returns an error string
        // if the lookup fails.
        tv_version.setText(getVersion());
        // The flag defaults to false when it is absent, so the marker stays hidden unless
        // something has stored true.
        if (SharedPrefusUtil.getValue(mContext, "USER", "version", false)) {
            iv_new.setVisibility(View.VISIBLE);
        }
        // Fills the cache label at open; after a clear, clearChache refreshes it again.
        getCacheSize();
    }

    @Override
    public void initListener() {
        tv_feet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, FeetBackActivity.class));
            }
        });
        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登陆
                logoutAcount();
            }
        });
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        tv_update_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UpdatePwdActivity.class));
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        ry_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the marker off and stores false, so it does not come back on the next
                // visit, and then runs the update check.
                if (iv_new.getVisibility() == View.VISIBLE) {
                    iv_new.setVisibility(View.GONE);
                    SharedPrefusUtil.putValue(mContext, "USER", "version", false);
                }
                new UpdateManager(mContext).checkUpdate("0");
            }
        });
        tv_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the operation manual in WebViewActivity, passing the page address and the
                // title as extras.
                startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url", "http://203.0.113.2:8008/smczsc/").putExtra("title", "操作手册"));
            }
        });
        ry_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up for 5000 ms before any deletion begins. The deletion then
                // runs on the main thread when message 0 reaches the handler.
                showLoadingDialog("正在清除", false);
                // Created on the click's thread, so the runnable runs on the main looper and can
                // touch the dialog and send to the handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dissLoadingDialog();
                        handler.sendEmptyMessage(0);
                    }
                }, 5000);
            }
        });
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends the user token to the logout endpoint. Only onSuccess clears local state; onError and
     * onFailure just close the dialog and show the message, so the user stays logged in.
     */
    private void logoutAcount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        showLoadingDialog("正在退出", false);
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_LOGOUT_ACOUNT, map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                //清除分享授权
                ShareSDK.initSDK(mContext);
                if (getUserLoginType().equals("wechat")) {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.removeAccount(true);
                } else if (getUserLoginType().equals("qq")) {
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.removeAccount(true);
                } else if (getUserLoginType().equals("weibo")) {
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weibo.removeAccount(true);
                }
                //停止个推服务
                PushManager.getInstance().stopService(getApplicationContext());
                //清除通知栏消息
                NotificationManager mManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
                // A failure while cancelling notifications is printed and logout goes on.
                try {
                    mManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //清除本地数据信息
                SharedPrefusUtil.clearData(mContext, "USER");
                // REQUEST_CODE_SET goes back as the result code, so the calling screen can tell
                // that logout happened.
                setResult(MineActivity.REQUEST_CODE_SET);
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

    /**
     * Measures the folder with GetFileSize and shows the formatted size, or the no-cache text when
     * the total is 0.
     */
    private void getCacheSize() {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/citizens");
        GetFileSize file_util = new GetFileSize();
        String size = file_util.FormentFileSize(file_util.getFileSize(cacheDir));
        tv_cache_size.setText(file_util.getFileSize(cacheDir) == 0 ? "无缓存" : size);
    }

    /**
     * hasCache is read before deleting, so the success toast only shows when the folder existed.
     * When it is missing, DeleteFile sends message 1 instead.
     */
    private void clearChache() {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/citizens");
        boolean hasCache = cacheDir.exists();
        DeleteFile(cacheDir);
        getCacheSize();
        // Asks the media scanner to rescan the DCIM path, so media indexes drop entries for
        // deleted files.
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath() + "/citizens"}, null, null);
        if (hasCache) {
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Deletes depth-first: files go directly, and a directory's children are removed before the
     * directory itself, because File.delete fails on a non-empty directory. A null from listFiles
     * is treated as empty. A missing path sends message 1.
     */
    public void DeleteFile(File file) {
        if (!file.exists()) {
            handler.sendEmptyMessage(1);
        } else {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return;
                }
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }

    //设置分享的内容
    private void showShare() {
        // Initialises the share SDK before OnekeyShare is built. The sheet uses the fixed title,
        // text, image and links set below.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("我正在使用美丽龙华客户端，美丽龙华是一款便民服务软件，致力于解决您关心的民生问题。");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // text是分享文本
        oks.setText("美丽龙华");
        oks.setImageUrl("http://pic.nipic.com/2008-07-11/20087119630716_2.jpg");
        oks.setUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // Only on the Weibo platform is the text replaced with a download line. Other platforms
        // keep the text set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getName().equals(SinaWeibo.NAME)) {  //判断是否是新浪微博
                    paramsToShare.setText("点击下载http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    //获取版本号
    public String getVersion() {
        // The app name and versionName are joined with no separator, so a versionName of 1.2 gives
        // the app name directly followed by 1.2. Any exception falls back to the error string.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Message 0 runs clearChache, 1 shows the no-cache toast and 2 shows the success toast. Other
     * values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    clearChache();
                    break;
                case 1:
                    showToast("无缓存");
                    break;
                case 2:
                    showToast("清除成功");
                    break;


            }
            super.handleMessage(msg);
        }
    };
}
