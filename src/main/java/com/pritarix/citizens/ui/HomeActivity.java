/*
 * Home menu screen in which each tile opens another screen. Most tiles launch WebViewActivity with
 * a "url" and a "title" extra, taken from the fields below and the literal titles. The complaint
 * tile and the "more" tile open CaseEditActivity and ConcernUsActivity without extras. One shared
 * listener handles every tile by view id.
 */
package com.pritarix.citizens.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;

public class HomeActivity extends BaseActivity {
	private HeaderLayout mTitleBar;
	private LinearLayout ly_weather, ly_number, ly_sign, ly_weizhang, ly_ditie,
			ly_ticket,ly_kuaidi,ly_tousu, ly_more;
	/**
	 * Each of these addresses is used only as the "url" extra in one case of the click switch.
	 */
	private String url_weizhang = "http://m.weizhang8.cn",
			url_tianqi = "http://m.weathercn.com", url_kuaidi = "http://m.kuaidi.com",
			url_ditie = "http://m.bendibao.com/ditie",
			url_ticket = "http://m.114piaowu.com",url_jiaotong = "http://m.ybjk.com/jtbz",
			url_number = "http://www.228224.com/mindex.aspx";

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void initView() {
		mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
		ly_weather = (LinearLayout) findViewById(R.id.ly_weather);
		ly_number = (LinearLayout) findViewById(R.id.ly_number);
		ly_sign = (LinearLayout) findViewById(R.id.ly_sign);
		ly_weizhang = (LinearLayout) findViewById(R.id.ly_weizhang);
		ly_ditie = (LinearLayout) findViewById(R.id.ly_ditie);
		ly_ticket = (LinearLayout) findViewById(R.id.ly_ticket);
		ly_more= (LinearLayout) findViewById(R.id.ly_more);
		ly_kuaidi= (LinearLayout) findViewById(R.id.ly_kuaidi);
		ly_tousu= (LinearLayout) findViewById(R.id.ly_tousu);
	}

	@Override
	public void initController() {
		// Unlike FindPwdActivity, this screen registers no left-button listener on the title bar.
		mTitleBar.setTitleBar("生活百事通", 0);

	}

	@Override
	public void initListener() {
		// These calls use the fields assigned in initView, so that method must have run before
		// this one.
		ly_weather.setOnClickListener(onClickListener);
		ly_number.setOnClickListener(onClickListener);
		ly_sign.setOnClickListener(onClickListener);
		ly_weizhang.setOnClickListener(onClickListener);
		ly_ditie.setOnClickListener(onClickListener);
		ly_ticket.setOnClickListener(onClickListener);
		ly_kuaidi.setOnClickListener(onClickListener);
		ly_tousu.setOnClickListener(onClickListener);
		ly_more.setOnClickListener(onClickListener);
	}

	/**
	 * This is a field initializer, so the listener already exists when the activity is
	 * constructed, before initListener attaches it to the tiles.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every web case sends the same two extra keys, "url" and "title", so the receiving
			// activity can open any of these pages.
			switch (v.getId()) {
			case R.id.ly_weather:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_tianqi).putExtra(
						"title", "天气预报"));
				break;

			case R.id.ly_number:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_number).putExtra(
						"title", "号码百事通"));
				break;

			case R.id.ly_sign:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_jiaotong)
						.putExtra("title", "交通标志"));
				break;

			case R.id.ly_weizhang:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_weizhang)
						.putExtra("title", "违章查询"));
				break;

			case R.id.ly_ditie:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_ditie).putExtra(
						"title", "地铁线路图"));
				break;

			case R.id.ly_kuaidi:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_kuaidi).putExtra(
						"title", "查询快递"));
				break;
				
			case R.id.ly_ticket:
				startActivity(new Intent(HomeActivity.this,
						WebViewActivity.class).putExtra("url", url_ticket).putExtra(
						"title", "火车票机票"));
				break;
			// The complaint tile opens a native editor screen and passes no extras.
			case R.id.ly_tousu:
				startActivity(new Intent(HomeActivity.this,
						CaseEditActivity.class));
				break;
			case R.id.ly_more:
				startActivity(new Intent(HomeActivity.this,
						ConcernUsActivity.class));
				break;

			// Clicks from any unlisted view are ignored, so a new tile needs both a case here and
			// a setOnClickListener call in initListener.
			default:
				break;
			}
		}
	};
}
