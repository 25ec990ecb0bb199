/*
 * Signs the user in, either with a phone number and password checked by the server or through
 * WeChat, Weibo or QQ via ShareSDK. On a server login, the returned user fields go into the "USER"
 * preferences and MainActivity opens. On a social login, the platform profile is saved the same
 * way and a popup then asks for phone, email and password, which are sent to the registration URL;
 * the returned token is stored before MainActivity opens. Each social login method sets
 * loginClient before its shared callback reads it, and saveUser needs the popup made by
 * showAcountDialog.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.UserBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.response.LoginResponse;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.Md5;
import com.pritarix.citizens.util.MyStringUtils;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述 登录实现 类
 * 
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Null until showAcountDialog creates it; saveUser reads its content view, and closeMyDialog
	 * checks it for null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set in initContentView and used by the request callbacks, preference writes and PushManager;
	 * anything that uses it needs initContentView to have run first.
	 */
	private Context mContext;
	private Button bt_login;
	private TextView tv_regist, tv_find_pwd;
	private ImageView iv_qq, iv_wechat;
	private ImageView iv_weibo;
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;

	private EditText et_phone, et_pwd;
	private CheckBox cb_show;
	/**
	 * Holds "wechat", "weibo" or "qq", whichever social login started last, and the success
	 * callback stores it under the "login" key; it stays null until a social login is tried.
	 */
	private String loginClient = null;
	private HeaderLayout mTitleBar;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_login);
		mContext = this;
	}

	@Override
	public void initView() {
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		cb_show = (CheckBox) findViewById(R.id.cb_show);
		iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
	}

	@Override
	public void initController() {
		mTitleBar.setTitleBar("登陆", 0);
		// 初始化个推推送功能
		// 第三方服务初始化
		PushManager.getInstance().turnOnPush(mContext);
	}

	@Override
	public void initListener() {
		// A new listener instance is made for each view, and the click is routed by view id in
		// MyOnClickListener.
		bt_login.setOnClickListener(new MyOnClickListener());
		tv_regist.setOnClickListener(new MyOnClickListener());
		tv_find_pwd.setOnClickListener(new MyOnClickListener());
		iv_wechat.setOnClickListener(new MyOnClickListener());
		iv_qq.setOnClickListener(new MyOnClickListener());
		iv_weibo.setOnClickListener(new MyOnClickListener());
		cb_show.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {

					et_pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {

					et_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}

			}
		});
	}

	/**
	 * One listener serves all three platforms, so it cannot tell which one answered; it relies on
	 * loginClient for that.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			// 授权失败的回调
			showToast("登陆出错");
		}

		public void onComplete(final Platform platform, int action,
							   HashMap<String, Object> res) {
			// 授权成功的回调
			// 获取用户资料 返回数据
			showToast("授权成功");
			// The profile handling, including showing the popup, is posted to the UI thread.
			LoginActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Reads the platform's stored account data, exported as a JSON string, not
						// the res map passed to the callback.
						JSONObject jsonObj = new JSONObject(platform.getDb()
								.exportData());
						// getString throws when "nickname" is missing, which skips every later
						// write and the popup; optString for icon and gender gives an empty string
						// instead.
						SharedPrefusUtil.putValue(mContext, "USER", "username",
								jsonObj.getString("nickname"));
						SharedPrefusUtil.putValue(mContext, "USER", "face",
								jsonObj.optString("icon"));
						// Maps gender to the app's sex code: "0" becomes "1", and any other value,
						// including a missing one, becomes "2".
						if (jsonObj.optString("gender").equals("0")) {
							SharedPrefusUtil.putValue(mContext, "USER", "sex", "1");
						} else {
							SharedPrefusUtil.putValue(mContext, "USER", "sex", "2");
						}
						SharedPrefusUtil.putValue(mContext, "USER", "login", loginClient);
						showAcountDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		public void onCancel(Platform platform, int action) {
			// 取消授权的回调
			showToast("取消登陆");
		}
	};

	// 微信平台登陆
	private void loginWechat() {
		showToast("正在执行微信登陆应用...");
		loginClient = "wechat";
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(platformActionListener);
		platform.showUser(null);

	}

	// 微博平台登陆
	private void loginWeibo() {
		showToast("正在执行微博登陆应用...");
		loginClient = "weibo";
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(platformActionListener);
		platform.showUser(null);
	}

	// QQ平台登陆
	private void loginQQ() {
		ShareSDK.initSDK(mContext);
		loginClient = "qq";
		showToast("正在执行QQ登陆应用...");
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(platformActionListener);
		// QQ calls authorize() where the other two call showUser(null), but completion still
		// arrives in platformActionListener.
		platform.authorize();
	}

	/**
	 * 用户登陆
	 */
	private void userLogin() {
		// Checks run in order: empty phone, empty password, then phone format. The first failure
		// shows a toast and no request is sent.
		if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
			showToast("手机号码不能为空");
		} else if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
			showToast("密码不能为空");
		} else if (!MyStringUtils.isHandset(et_phone.getText().toString().trim())) {
			showToast("请输入正确的手机号码");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", et_phone.getText().toString());
			// The cid comes from getUserCid, and a null value is sent as an empty string.
			params.put("cid", getUserCid() == null ? "" : getUserCid());
			// The password is trimmed and then MD5-hashed, so only the hash is placed in the
			// request.
			params.put("password", Md5.GetMD5Code(et_pwd.getText()
					.toString().trim()));
			showLoadingDialog("登陆中", false);
			HttpNetRequest netRequest = new HttpNetRequest(
					mContext, Constans.URL_LOGIN, params);
			netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {

				@Override
				public void onSuccess(JSONObject result) {
					dissLoadingDialog();
					Gson gson = new Gson();
					// The whole JSON result is mapped onto LoginResponse, and its pd field holds
					// the user.
					LoginResponse response = gson.fromJson(result.toString(),
							LoginResponse.class);
					UserBean user = response.getPd();
					SharedPrefusUtil.putValue(mContext, "USER", "user_id",
							user.getUser_id());
					SharedPrefusUtil.putValue(mContext, "USER", "apptoken",
							user.getApptoken());
					SharedPrefusUtil.putValue(mContext, "USER", "username",
							user.getUsername());
					SharedPrefusUtil.putValue(mContext, "USER", "phone",
							user.getPhone());
					SharedPrefusUtil.putValue(mContext, "USER", "role_id",
							user.getRole_id());
					SharedPrefusUtil.putValue(mContext, "USER", "name",
							user.getName());
					SharedPrefusUtil.putValue(mContext, "USER", "addr",
							user.getAddr());
					SharedPrefusUtil.putValue(mContext, "USER", "sex",
							user.getSex());
					// The face is stored only when the raw response text contains "face" and the
					// field is non-null; semicolons are removed, so "a.jpg;" is stored as "a.jpg".
					if (result.toString().contains("face") && user.getFace() != null) {
						SharedPrefusUtil.putValue(mContext, "USER", "face",
								user.getFace().replace(";", ""));
					}
					// Records an app login; the social paths store the platform name under this
					// key instead.
					SharedPrefusUtil.putValue(mContext, "USER", "login",
							"LOGIN_APP_TYPE");

					mContext.startActivity(new Intent(mContext,
							MainActivity.class));
					// Finishing removes the login screen, so Back from MainActivity does not
					// return here.
					finish();
				}

				@Override
				public void onError(String errorMsg) {
					dissLoadingDialog();
					showToast(errorMsg);
				}

				@Override
				public void onFailure(String failMsg) {
					// Both error paths close the loading dialog, so the screen can be used again.
					showToast(failMsg);
					dissLoadingDialog();

				}
			});
			netRequest.request();

		}
	}

	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_regist:
					startActivity(new Intent(mContext,
							RegistByEmailActivity.class));
					break;
				case R.id.tv_find_pwd:
					startActivity(new Intent(mContext, FindPwdActivity.class));
					break;
				case R.id.bt_login:
					userLogin();
					break;
				case R.id.iv_qq:
					loginQQ();
					break;
				case R.id.iv_weibo:
					loginWeibo();
					break;
				case R.id.iv_wechat:
					loginWechat();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 维护用户账户信息
	 */
	public void saveUser(View v) {
		// Looks up the fields in the popup's content view, so showAcountDialog must have run
		// first; otherwise popupWindow is null.
		EditText et_name = (EditText) popupWindow.getContentView()
				.findViewById(R.id.et_name);
		EditText et_email = (EditText) popupWindow.getContentView()
				.findViewById(R.id.et_email);
		EditText et_password = (EditText) popupWindow.getContentView()
				.findViewById(R.id.et_pwd);
		final Button bt_affrim = (Button) popupWindow.getContentView()
				.findViewById(R.id.bt_regist);
		// The et_name field is checked as a phone number and sent as "phone". Checks run in order:
		// phone, email, empty password, then password format.
		if (!MyStringUtils.isHandset(et_name.getText().toString().trim())) {
			showToast("请输入正确的手机号码");
		} else if (!MyStringUtils.isEmail(et_email.getText().toString().trim())) {
			showToast("请输入正确的邮箱");
		} else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
			showToast("密码不能为空");
		} else if (!MyStringUtils.checkPassword(et_password.getText()
				.toString().trim())) {
			showToast("密码格式不对");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", et_name.getText().toString().trim());
			params.put("email", et_email.getText().toString().trim());
			params.put("password", Md5.GetMD5Code(et_password.getText()
					.toString().trim()));
			HttpNetRequest netRequest = new HttpNetRequest(
					mContext, Constans.URL_REGIST, params);
			// The button text acts as the loading indicator; error and failure set it back to
			// "确定", and success dismisses the popup.
			bt_affrim.setText("加载中...");
			netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {

				@Override
				public void onSuccess(JSONObject result) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					try {
						// The server's "token" is stored as apptoken. If it is missing, getString
						// throws, and the popup has already been dismissed but the activity stays
						// open.
						SharedPrefusUtil.putValue(mContext, "USER", "apptoken",
								result.getString("token"));
						mContext.startActivity(new Intent(mContext,
								MainActivity.class));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String errorMsg) {
					bt_affrim.setText("确定");
					showToast(errorMsg);
				}

				@Override
				public void onFailure(String failMsg) {
					bt_affrim.setText("确定");
					showToast(failMsg);
				}
			});
			netRequest.request();
		}
	}

	/**
	 * 关闭提示框
	 */
	public void closeMyDialog(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 显示账号填写框
	 */
	private void showAcountDialog() {
		View v = getLayoutInflater().inflate(R.layout.pop_add_acount, null);
		// The popup is focusable and ignores outside touches, so it closes only through its own
		// handlers or a successful registration.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// A fully transparent background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.dialog_style);
		// bt_login serves only as the anchor for the window, and the popup is centered on screen.
		popupWindow.showAtLocation(bt_login, Gravity.CENTER, 0, 0);
	}
}
