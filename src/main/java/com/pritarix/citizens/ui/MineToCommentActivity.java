/*
 * Comment form for one case, whose id arrives as the "id" extra. Two RatingBar listeners copy each
 * change into speedValue and qualityValue. Those fields start at 0 and serve as the "not rated"
 * signal. The upload button checks for non-blank text and two non-zero ratings before uploadData
 * posts them with the user token. On success the screen returns result code 1 and closes; errors
 * and failures only show a toast.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.HttpNetRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class MineToCommentActivity extends BaseActivity {

	private HeaderLayout mTitleBar;
	private RatingBar rb_speed;
	private RatingBar rb_quality;
	private EditText et_content;
	private Button bt_upload;
	private Context mContext;
	private String caseId;
	/**
	 * Updated only by the rating listeners, so a bar the user never touches stays 0 here.
	 */
	private float speedValue,qualityValue;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_comment);
		mContext=this;
	}

	@Override
	public void initView() {
		mTitleBar=(HeaderLayout)findViewById(R.id.titleBar);
		rb_speed=(RatingBar)findViewById(R.id.rb_speed);
		rb_quality=(RatingBar)findViewById(R.id.rb_quality);
		et_content=(EditText)findViewById(R.id.et_content);
		bt_upload=(Button)findViewById(R.id.bt_upload);
	}

	@Override
	public void initController() {
		mTitleBar.setTitleBar("爆料评论", R.drawable.back_icon);
		caseId=getIntent().getExtras().getString("id");
	}

	@Override
	public void initListener() {
		mTitleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rb_speed.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				speedValue = rating;
			}
		});

		rb_quality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				qualityValue = rating;
			}
		});

		bt_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty, so "   " is rejected.
				if (TextUtils.isEmpty(et_content.getText().toString().trim())){
					showToast("评论内容不能为空");
				}else if(speedValue==0||qualityValue==0){
					showToast("请为处理结果打分吧");
				}else {
					uploadData();
				}
			}
		});
	}

	/*提交评价*/
	private void uploadData() {
		HashMap<String,String> map=new HashMap<>();
		map.put("apptoken",getUserToken());
		// String.valueOf gives the float's text form, e.g. 3.5 becomes "3.5" and 4 becomes "4.0".
		map.put("speed",String.valueOf(speedValue));
		map.put("fid",caseId);
		map.put("quality",String.valueOf(qualityValue));
		// Sent untrimmed, so leading and trailing spaces reach the server even though the check
		// trimmed them.
		map.put("content",et_content.getText().toString());
		HttpNetRequest netRequest=new HttpNetRequest(mContext, Constans.URL_CASE_COMMENT,map);
		netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
			@Override
			public void onError(String errorMsg) {
				dissLoadingDialog();
				showToast(errorMsg);
			}

			@Override
			public void onSuccess(JSONObject result) {
				dissLoadingDialog();
				showToast("评论成功");
				// Result code 1 differs from RESULT_CANCELED (0), which tells the calling screen
				// that a comment was posted.
				setResult(1);
				finish();
			}

			@Override
			public void onFailure(String failMsg) {
				showToast(failMsg);
				dissLoadingDialog();
			}
		});
		netRequest.request();
	}
}
