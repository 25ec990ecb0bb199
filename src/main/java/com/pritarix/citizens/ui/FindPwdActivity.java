/*
 * Lets a user reset a forgotten password by email, with one button that requests a verification
 * code and another that submits the email, code and new password. Each button checks its input on
 * the device first and sends no request if a check fails. Both requests go through HttpNetRequest
 * behind a loading dialog, which every callback dismisses. A successful code request starts a
 * countdown that keeps the code button disabled until it ends. A successful reset stores the
 * returned token and closes the screen, and onDestroy cancels any running countdown.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.Md5;
import com.pritarix.citizens.util.MyStringUtils;
import com.pritarix.citizens.util.SharedPrefusUtil;
import com.pritarix.citizens.view.EmailAutoCompleteTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {
	private HeaderLayout mTitleBar;
	private EmailAutoCompleteTextView et_email;
	/**
	 * Sent unchanged as the "genre" field of the code request.
	 */
	private final String EMAIL_GENRE = "3";
	private Button bt_code, bt_update;
	private EditText et_code, et_affrim_pwd, et_new_pwd;
	/**
	 * The countdown lasts 60 * 1000 = 60000 ms, which is 60 seconds of one-second ticks.
	 */
	private long countMillions = 60 * 1000;
	private CountDownTimer countDownTimer;
	private Context mContext;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_find_pwd);
		// Kept so that the anonymous network callbacks can pass the activity to HttpNetRequest and
		// SharedPrefusUtil.
		mContext=this;
	}

	@Override
	public void initView() {
		mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
		et_email = (EmailAutoCompleteTextView) findViewById(R.id.et_email);
		et_code = (EditText) findViewById(R.id.et_code);
		et_affrim_pwd = (EditText) findViewById(R.id.et_affrim_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);

		bt_code = (Button) findViewById(R.id.bt_code);
		bt_update = (Button) findViewById(R.id.bt_update);

	}

	@Override
	public void initController() {
		mTitleBar.setTitleBar("找回密码", R.drawable.back_icon);
	}

	@Override
	public void initListener() {
		// Both buttons share one listener class, which chooses its action by view id.
		bt_code.setOnClickListener(new MyOnClicklisenter());
		bt_update.setOnClickListener(new MyOnClicklisenter());
		mTitleBar.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class MyOnClicklisenter implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_code:
				// The email is checked before a code is requested, so a malformed address is never
				// sent; the reset path runs its own check as well.
				if (!MyStringUtils.isEmail(et_email.getText().toString().trim())) {
					showToast("请输入正确的邮箱");
					return;
				}
				sendMsgCode();
				break;

			case R.id.bt_update:
				userPwdSetting();
				break;

			default:
				break;
			}
			
		}
	}

	/**
	 * Checks run in this order: email format, non-empty code, non-empty password, password format,
	 * then matching confirmation. The first failure shows a toast and returns before any request
	 * is built.
	 */
	private void userPwdSetting() {
	
		if (!MyStringUtils.isEmail(et_email.getText().toString().trim())) {
			showToast("请输入正确的邮箱");
			return;
		}
		if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
			showToast("验证码不能空");
			return;
		}
		if (TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
			showToast("密码不能为空");
			return;
		}
		if (!MyStringUtils.checkPassword(et_new_pwd.getText().toString()
				.trim())) {
			showToast("密码格式不对");
			return;
		}
		// Both fields are compared after trimming, so leading or trailing spaces alone never cause
		// a mismatch.
		if (!et_new_pwd.getText().toString().trim()
				.equals(et_affrim_pwd.getText().toString().trim())) {
			showToast("两次输入密码不一致");
			return;
		}
	
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", et_email.getText().toString().trim());
		map.put("code", et_code.getText().toString().trim());
		// Only the Md5 hash of the trimmed password goes into the request map; the plain text is
		// not added.
		map.put("password", Md5.GetMD5Code(et_new_pwd.getText().toString()
				.trim()));
		
		HttpNetRequest netRequest = new HttpNetRequest(mContext,
				Constans.URL_FIND_PWD_MSG, map);
		showLoadingDialog("修改中", false);
		netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
			
			@Override
			public void onSuccess(JSONObject result) {
				dissLoadingDialog();
				showToast("密码修改成功,请牢记你的新密码");
				try {
					// If the response has no "token", getString throws JSONException and finish()
					// is skipped, so the screen stays open even though the success toast has
					// already been shown.
					SharedPrefusUtil.putValue(mContext, "USER", "apptoken", result.getString("token"));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String failMsg) {
				dissLoadingDialog();
				showToast(failMsg);
			}
			
			@Override
			public void onError(String errorMsg) {
				dissLoadingDialog();
				showToast(errorMsg);
			}
		});
		netRequest.request();
	}

	/**
	 * 开始倒计时
	 */
	private void initCountTimer() {
		// The button is disabled before the timer starts so that repeated taps cannot request more
		// codes; onFinish enables it again.
		bt_code.setEnabled(false);
		countDownTimer = new CountDownTimer(countMillions, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// With 45000 ms remaining, the button reads "45秒".
				bt_code.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				bt_code.setText("再次发送验证码");
				bt_code.setEnabled(true);
			}
		}.start();
	}

	private void sendMsgCode() {
	
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", et_email.getText().toString().trim());
		map.put("genre", EMAIL_GENRE);
		
		HttpNetRequest netRequest = new HttpNetRequest(mContext,
				Constans.URL_GET_MSG_CODE, map);
		showLoadingDialog("操作中", false);
		netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
			
			@Override
			public void onSuccess(JSONObject result) {
				dissLoadingDialog();
				showToast("发送成功");
				// The countdown starts only after a successful send. On failure or error the
				// button stays enabled, so the user can retry at once.
				initCountTimer();
			}
			
			@Override
			public void onFailure(String failMsg) {
				dissLoadingDialog();
				showToast(failMsg);
			}
			
			@Override
			public void onError(String errorMsg) {
				dissLoadingDialog();
				showToast(errorMsg);
			}
		});
		netRequest.request();
		
	}

	@Override
	protected void onDestroy() {
		// The timer is still null if no code was ever sent successfully, and the null check keeps
		// onDestroy from calling cancel on it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
