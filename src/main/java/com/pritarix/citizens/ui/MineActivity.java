/*
 * Profile hub screen. initView inflates header, zoom and content layouts into a
 * PullToZoomScrollViewEx. Every row and label is then looked up through its pull root view.
 * onResume reloads the city, avatar and new-version badge from the "USER" preferences each time
 * the screen returns, so edits made on sub-screens appear. Each row opens a sub-screen; only
 * settings is opened for a result. Any non-cancelled settings result is passed as message 1 to the
 * handler held by MyApplication, and this screen then closes.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritarix.citizens.MyApplication;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.ui.pulltozoomview.PullToZoomScrollViewEx;
import com.pritarix.citizens.util.GlideCircleTransform;
import com.pritarix.citizens.util.SharedPrefusUtil;

public class MineActivity extends BaseActivity{

	/**
	 * Matched in onActivityResult to recognise a return from SettingActivity.
	 */
	public static final int REQUEST_CODE_SET = 2; //设置页请求码
	private Context mContext;
	private HeaderLayout mTitleBar;
	private RelativeLayout ry_system,ry_comment,ry_concern,ry_baoliao,ry_info;
	private PullToZoomScrollViewEx scrollView;
	private RelativeLayout ry_setting;
	private ImageView iv_bg,iv_new;
	private TextView tv_city;
	private MyApplication myApplication;
	/**
	 * Fetched from the application in initContentView; this activity only uses it in
	 * onActivityResult.
	 */
	private MainActivity.MyHandler myHandler;


	@Override
	public void initContentView() {
		setContentView(R.layout.activity_mine);
		mContext=this;
		myApplication=(MyApplication)getApplication();
		myHandler=myApplication.getMyHandler();
	}

	@Override
	public void initView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scrollView);
		mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
		View headView = LayoutInflater.from(mContext).inflate(R.layout.mine_header_view, null, false);
		View zoomView = LayoutInflater.from(mContext).inflate(R.layout.mine_zoom_view, null, false);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.mine_content_view, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// The inflated views belong to the scroll view now, so lookups go through
		// getPullRootView() rather than the activity's findViewById.
		tv_city = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_city);
		iv_bg=(ImageView) scrollView.getPullRootView().findViewById(R.id.iv_bg);
		ry_system=(RelativeLayout) scrollView.getPullRootView().findViewById(R.id.ry_system);
		ry_comment=(RelativeLayout)scrollView.getPullRootView().findViewById(R.id.ry_comment);
		ry_concern=(RelativeLayout)scrollView.getPullRootView().findViewById(R.id.ry_concern);
		ry_baoliao=(RelativeLayout)scrollView.getPullRootView().findViewById(R.id.ry_baoliao);
		ry_info=(RelativeLayout)scrollView.getPullRootView().findViewById(R.id.ry_info);
		ry_setting=(RelativeLayout)scrollView.getPullRootView().findViewById(R.id.ry_setting);
		iv_new=(ImageView)scrollView.getPullRootView().findViewById(R.id.iv_new);
	}

	@Override
	public void initController() {
		mTitleBar.setTitleBar("我的", 0);
	}

	@Override
	protected void onResume() {
		// A missing "addr" value (null) shows as "未知"; otherwise the stored address is shown.
		tv_city.setText(SharedPrefusUtil.getValue(mContext,"USER","addr",null)==null?"未知":SharedPrefusUtil.getValue(mContext,"USER","addr",null));
		Uri  uri;
		// For "LOGIN_APP_TYPE" logins, the stored face value is a path relative to the image
		// server, e.g. face "a.jpg" becomes URL_DOWN_IMGS + "/a.jpg". For other login types it is
		// used as a complete URI.
		if(getUserLoginType().equals("LOGIN_APP_TYPE")){
			 uri= Uri.parse(Constans.URL_DOWN_IMGS + "/"+SharedPrefusUtil.getValue(mContext,"USER","face",""));
		}else{
			 uri= Uri.parse(SharedPrefusUtil.getValue(mContext,"USER","face",""));
		}
		// The default avatar shows while loading and also on failure, and GlideCircleTransform
		// crops the result to a circle.
		Glide.with(mContext).load(uri).placeholder(R.drawable.avator_default)
				.error(R.drawable.avator_default).transform(new GlideCircleTransform(mContext)).into(iv_bg);
		// The badge shows only when "version" is stored as true; an absent key defaults to false
		// and hides it.
		if(SharedPrefusUtil.getValue(mContext,"USER","version",false)){
			iv_new.setVisibility(View.VISIBLE);
		}else{
			iv_new.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void initListener() {
		// Each row gets its own listener instance, but they all share the same switch on view id.
		ry_setting.setOnClickListener(new MyOnClickLisenter());
		ry_info.setOnClickListener(new MyOnClickLisenter());
		ry_baoliao.setOnClickListener(new MyOnClickLisenter());
		ry_concern.setOnClickListener(new MyOnClickLisenter());
		ry_comment.setOnClickListener(new MyOnClickLisenter());
		ry_system.setOnClickListener(new MyOnClickLisenter());
	}

	public class MyOnClickLisenter implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Ids not listed here are ignored.
			switch (v.getId()){
				case R.id.ry_setting:
					startActivityForResult(new Intent(mContext,SettingActivity.class),REQUEST_CODE_SET);
					break;
				case R.id.ry_info:
					startActivity(new Intent(mContext,UserInfoActivity.class));
					break;
				case R.id.ry_baoliao:
					startActivity(new Intent(mContext, MyBaoLiaoActivity.class));
					break;
				case R.id.ry_concern:
					startActivity(new Intent(mContext,MyConcernActivity.class));
					break;
				case R.id.ry_comment:
					startActivity(new Intent(mContext,MyCommentActivity.class));
					break;
				case R.id.ry_system:
					startActivity(new Intent(mContext, SystemMsgActivity.class));
					break;
			}
		}
	}
	/*页面回跳*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_CANCELED counts, not just RESULT_OK.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode){
				case REQUEST_CODE_SET:
					myHandler.sendEmptyMessage(1);
					finish();
					break;
			}
		}
	}
}
