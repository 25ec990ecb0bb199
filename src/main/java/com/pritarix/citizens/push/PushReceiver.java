/*
 * Receives broadcasts from the igexin push SDK and branches on the integer "action" extra. A
 * pass-through payload is acknowledged to the SDK, appended to a static text buffer and shown as a
 * status-bar notification that opens WelcomActivity. A client id is saved under the device-token
 * key in the USER preferences file. Online state and tag-setting results are only logged.
 * initNotifiManager stores the NotificationManager in a field and must run before
 * showNotification, which posts through it.
 */
package com.pritarix.citizens.push;

import static com.pritarix.citizens.configration.ConfigurationSettings.SDF_DEVICE_TOKEN;
import static com.pritarix.citizens.configration.ConfigurationSettings.SDF_NAME;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.pritarix.citizens.R;
import com.pritarix.citizens.ui.WelcomActivity;
import com.pritarix.citizens.util.SharedPrefusUtil;

/**
 * 个推广播消息接收类
 * 
 * 
 */
public class PushReceiver extends BroadcastReceiver {

	private NotificationManager mManager;
	private static final int NOTIFICATION_FLAG = 1;
	private Notification mNotification;
	/**
	 * Static, so every receiver instance in the process shares it. Each payload is appended
	 * followed by a newline: payloads "a" then "b" give "a\nb\n". No code here clears it.
	 */
	public static StringBuilder payloadData = new StringBuilder();
	private int id = 0;// 消息通知的id

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// getInt returns 0 when "action" is missing, and 0 falls through to the default branch.
		switch (bundle.getInt("action")) {

		/** 处理透传消息体 */
		case 10001:

			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			// 回执所需的 taskid 和 messageid
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// The acknowledgement is sent before the payload null check, so it goes out even when
			// there is no payload. Its result is only printed.
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData.append(data);
				payloadData.append("\n");

				initNotifiManager(context, data);

			}
			break;

		/** 获取 clientid 并保存 */
		case 10002:
			String cid = bundle.getString("clientid");
			// SystemDialog's confirm handler clears this whole USER file, so the saved client id
			// is removed along with the user data.
			SharedPrefusUtil.putValue(context, SDF_NAME, SDF_DEVICE_TOKEN, cid);
			Log.e("PushReceiver", cid);
			break;
		case 10007:
			// The online state is only logged; nothing stores or acts on it.
			boolean online = bundle.getBoolean("onlineState");
			Log.d("GetuiSdkDemo", "online = " + online);
			break;
		case 10009:
			// 标签设置回执
			String sn = bundle.getString("sn");
			String code = bundle.getString("code");
			String info = "设置标签失败, 未知异常";
			// Any code not listed below keeps the initial unknown-error text; 20005 sets that same
			// text explicitly.
			switch (Integer.valueOf(code)) {
			case 0:
				info = "设置标签成功";
				break;
			case 20001:
				info = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;
			case 20002:
				info = "设置标签失败, 频率过快, 两次间隔应大于1s";
				break;
			case 20003:
				info = "设置标签失败, 标签重复";
				break;
			case 20004:
				info = "设置标签失败, 服务未初始化成功";
				break;
			case 20005:
				info = "设置标签失败, 未知异常";
				break;
			case 20006:
				info = "设置标签失败, tag 为空";
				break;
			case 20008:
				info = "还未登陆成功";
				break;
			case 20009:
				info = "该应用已经在黑名单中,请联系售后支持!";
				break;
			case 20010:
				info = "已存 tag 超过限制";
				break;
			default:
				break;
			}
			Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
			Log.d("GetuiSdkDemo", "settag result sn = " + info);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化通知信息和Manager管理者
	 * 
	 * @param context
	 * @param data
	 *            显示的内容
	 */
	private void initNotifiManager(Context context, String data) {
		// Stored in a field because showNotification posts through this manager.
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_logo; // 通知图标
		CharSequence tickerText = "你收到一条新消息!"; // 状态栏显示的通知文本提示

		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = tickerText;
		mNotification.defaults |= Notification.DEFAULT_SOUND; // 声音默认
		mNotification.defaults |= Notification.DEFAULT_VIBRATE; // 震动默认
		mNotification.defaults |= Notification.DEFAULT_LIGHTS; // 指示灯默认
		mNotification.defaults |= Notification.DEFAULT_SOUND; // 声音默认
		mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 通知栏的notification可以自动消失

		showNotification(context,data);
	}

	/**
	 * 显示通知
	 * 
	 * @param context
	 *            上下文引用
	 * @param datas
	 *            显示的内容
	 */
	private void showNotification(Context context,String datas) {
		mNotification.when = System.currentTimeMillis();

		// ACTION_MAIN with CATEGORY_LAUNCHER plus RESET_TASK_IF_NEEDED makes a tap behave like
		// launching from the home screen. It brings the app's task forward, or starts it at
		// WelcomActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, WelcomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Context mContext = context.getApplicationContext();

		// Current time in seconds, the notification's id and its shown number. Dividing
		// milliseconds by 1000 keeps it inside int range.
		int id = (int) (System.currentTimeMillis() / 1000);

		// Request code 0 and the same intent are used for every notification, so all of them share
		// one matching PendingIntent.
		PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

		Notification notify = new Notification.Builder(context).setSmallIcon(R.drawable.app_logo)
				.setTicker(context.getResources().getString(R.string.app_name)).setContentTitle("提示").setContentText(datas)
				.setDefaults(Notification.DEFAULT_SOUND).setContentIntent(contextIntent).setNumber(id)
				.build();
		// Added after build, alongside the builder's defaults, so tapping the notification removes
		// it from the status bar.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// Each payload gets its own id, so a new one adds a notification instead of replacing the
		// one still shown.
		mManager.notify(id, notify);// 每添加一个flag值就会生成一个消息通知
	}

}
