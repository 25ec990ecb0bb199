/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkUpdate queries the version URL and compares the returned versionCode with the installed
 * one. If the server's build is newer, it saves a flag in preferences and shows a two-button
 * dialog. Choosing update streams the file into a cache folder on external storage on an OkHttp
 * worker thread, then posts installation to the main thread. Toasts from worker callbacks go
 * through the main-thread handler. Only manual checks (flag "0") report errors and up-to-date
 * results.
 */
package com.pritarix.citizens.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pritarix.citizens.config.Config;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.dialog.CustomDialog;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：查询服务器最新版本，比本地 versionCode 新则提示下载安装。
 */
public class UpdateManager {

    private static final String APK_NAME = "citizens.apk";

    private Context mContext;
    /**
     * Main-looper handler, because OkHttp enqueue callbacks run on worker threads while toasts and
     * starting the installer belong on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so the button callbacks, created before the dialog exists, can dismiss it.
     */
    private CustomDialog dialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * @param flag "0" 手动检查（已是最新时提示）；null 自动检查（不提示）
     */
    public void checkUpdate(final String flag) {
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_APP_VERSION_UPDATE, new HashMap<String, String>());
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject pd = result.getJSONObject("pd");
                    // A missing versionCode reads as "0". A non-numeric one throws
                    // NumberFormatException, which is caught below, so neither a dialog nor a
                    // toast appears.
                    int serverCode = Integer.parseInt(pd.optString("versionCode", "0"));
                    // Example: server 12 and installed 11 shows the dialog, while server 11 gives
                    // only the manual-check toast.
                    if (serverCode > getVersionCode()) {
                        // Stored as true under "version" in the "USER" preferences, only when a
                        // newer build exists.
                        SharedPrefusUtil.putValue(mContext, "USER", "version", true);
                        showNoticeDialog(pd.optString("versionName"), pd.optString("content"), pd.optString("url"));
                    } else if ("0".equals(flag)) {
                        showToast("已是最新版本");
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if ("0".equals(flag)) {
                    showToast(errorMsg);
                }
            }

            @Override
            public void onFailure(String failMsg) {
                if ("0".equals(flag)) {
                    showToast(failMsg);
                }
            }
        });
        netRequest.request();
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package is not found the installed code reads as 0, so any positive server
            // code counts as newer.
            return 0;
        }
    }

    private void showNoticeDialog(String versionName, String content, final String url) {
        dialog = new CustomDialog(mContext, new CustomDialog.ButtonRespond() {
            @Override
            public void buttonLeftRespond() {
                dialog.dismiss();
            }

            @Override
            public void buttonRightRespond() {
                dialog.dismiss();
                downloadApk(url);
            }
        });
        dialog.setDialogTitle("发现新版本 " + versionName);
        dialog.setDialogMassage(content);
        dialog.setLeftButtonText("以后再说");
        dialog.setRightButtonText("立即更新");
        dialog.show();
    }

    private void downloadApk(String url) {
        showToast("正在下载新版本");
        Request request = new Request.Builder().url(url).build();
        // Both callbacks run on OkHttp's worker threads, so UI work below goes through postToast
        // or handler.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToast("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File dir = new File(Environment.getExternalStorageDirectory() + Config.APP_CACHE_FILE_NAME);
                final File apk = new File(dir, APK_NAME);
                try {
                    // Non-success responses stop here, and the outer finally still closes the
                    // response.
                    if (!response.isSuccessful()) {
                        postToast("下载失败");
                        return;
                    }
                    if (!dir.exists()) {
                        // Creates the folder and any missing parents.
                        dir.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    // Overwrites any earlier download with the same name.
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // The file closes even when a read or write fails. That IOException then
                        // reaches the catch below.
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postToast("下载失败");
                    // Returning skips installation after a failed download.
                    return;
                } finally {
                    // Closes the response on every path, including both early returns.
                    response.close();
                }
                // Installation is posted only after the whole file has been written and closed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        installApk(apk);
                    }
                });
            }
        });
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Required when mContext is not an Activity, for example an application context, since
        // such a context can only start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void postToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
