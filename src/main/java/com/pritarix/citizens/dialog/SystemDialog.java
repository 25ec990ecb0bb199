/*
 * Shows a two-button prompt saying the account was logged in on another device. The cancel handler
 * dismisses the dialog and calls ActivityManager's exit. The confirm handler also signs the user
 * out: it revokes the third-party authorization that matches the stored login type, stops the push
 * service, cancels notifications, wipes the USER preferences file, then starts LoginActivity. Both
 * handlers read the dialog field, which only showDialog assigns.
 */
package com.pritarix.citizens.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.pritarix.citizens.configration.ConfigurationSettings;
import com.pritarix.citizens.ui.LoginActivity;
import com.pritarix.citizens.util.ActivityManager;
import com.pritarix.citizens.util.SharedPrefusUtil;

/**
 * 设备在其他地方登录 重新登录对话框
 * 
 * 
 */
public class SystemDialog {

	private CustomDialog dialog;
	public Context mContext;


	public SystemDialog(Context context) {
		mContext = context;
	}

	public void showDialog() {
		// buttonRespond is an instance field initializer, so it is already set when the
		// constructor finishes and is never null here.
		dialog = new CustomDialog(mContext, buttonRespond);
		dialog.setDialogTitle("提示");
		dialog.setDialogMassage("检测到你的账户在其他设备登陆,请重新登陆并及时修改密码");
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("确定");
		dialog.show();
	}

	public CustomDialog.ButtonRespond buttonRespond = new CustomDialog.ButtonRespond() {

		@Override
		public void buttonLeftRespond() {
			dialog.dismiss();
			ActivityManager.getInstance().exit();
		}

		@Override
		public void buttonRightRespond() {
			// 解除第三方平台的授权
			dialog.dismiss();
			// ShareSDK is initialized before any getPlatform call below.
			ShareSDK.initSDK(mContext);
			// When no login type is stored, getValue returns the null default and no platform is
			// revoked. Any value other than wechat, qq or weibo also revokes nothing.
			if (getUserLoginType() != null) {
				if (getUserLoginType().equals("wechat")) {
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					wechat.removeAccount(true);
				} else if (getUserLoginType().equals("qq")) {
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.removeAccount(true);
				} else if (getUserLoginType().equals("weibo")) {
					Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
					sina.removeAccount(true);
				}
			}
			PushManager.getInstance().stopService(mContext);
			// 退出时，取消Notification中的内容
			NotificationManager mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// If cancelAll throws, the exception is only printed, so sign-out still reaches the
			// steps below.
			try {
				mManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs after getUserLoginType has read the login type; clearing the file first
			// would leave that read null.
			SharedPrefusUtil.clearData(mContext, ConfigurationSettings.SDF_NAME);
			ActivityManager.getInstance().exit();
			// startActivity is called on the application context, which is not an activity, so
			// FLAG_ACTIVITY_NEW_TASK is needed to start LoginActivity.
			mContext.getApplicationContext().startActivity(
					new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

	};

	/** 获取用户登录类型 */
	protected String getUserLoginType() {
		return SharedPrefusUtil.getValue(mContext, ConfigurationSettings.SDF_NAME, ConfigurationSettings.SDF_USER_LOGIN_TYPE, null);
	}
}
