/*
 * Runs the app's main screen as a tab host of four activities (BaoLiaoActivity, CaseEditActivity,
 * HomeActivity, MineActivity), driven by four custom TextView buttons rather than the TabHost's
 * own indicators. onCreate starts an update check, finds the buttons, registers the tabs and their
 * click listeners, and loads the selected and normal icons. It then gives MyApplication a handler
 * that can send the user to login. Taps switch the hosted tab by tag and recolour the bar.
 * currentemp records the last hosted tab so onRestart can restore the highlight. A double back
 * press within two seconds closes the screen.
 */
package com.pritarix.citizens.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pritarix.citizens.MyApplication;
import com.pritarix.citizens.R;
import com.pritarix.citizens.update.UpdateManager;

public class MainActivity extends TabActivity{
	private Intent oneTab,twoTab,threeTab,fourTab;
	private TabHost tabHost;
	private TextView tab_1,tab_2,tab_3,tab_4;
	private int currIndex = 0;
	private Drawable drawable_one_s,drawable_one_n;
	
	private Drawable drawable_two_s,drawable_two_n;

	private Drawable drawable_three_s,drawable_three_n;
	
	private Drawable drawable_four_s,drawable_four_n;
	private MyApplication myApplication;
	private MyHandler myHandler;
	/**
	 * Last tab shown inside the host, only ever set to 0, 2 or 3 by taps. A tap on index 1 leaves
	 * it unchanged, so onRestart can return the highlight to the tab the user came from.
	 */
	private int currentemp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initUi must run before initTabIntent, because setListeners attaches listeners to
		// tab_1..tab_4, and a null view would throw there. The drawables only need to exist before
		// the first click.
		checkNewVersion();
		initUi();
		initTabIntent();
		initDrawable();
		
		// The handler is created here on the main thread, so it binds to the main looper; any
		// message routed through MyApplication is handled on the UI thread.
		myApplication = (MyApplication)getApplication();
		myHandler  = new MyHandler();
		myApplication.setMyHandler(myHandler);
		
	}
	
	private void initUi(){
		tab_1 = (TextView)findViewById(R.id.tab_1);
		tab_2 = (TextView)findViewById(R.id.tab_2);
		tab_3 = (TextView)findViewById(R.id.tab_3);
		tab_4 = (TextView)findViewById(R.id.tab_4);
	}
	
	private void initDrawable(){
		drawable_one_s = getResources().getDrawable(R.drawable.tousu_icon_s);
		// setCompoundDrawables draws with the drawable's existing bounds, so each icon gets its
		// intrinsic size here; without setBounds the icons would have no size.
		drawable_one_s.setBounds(0, 0, drawable_one_s.getIntrinsicWidth(), drawable_one_s.getIntrinsicHeight());
		drawable_one_n = getResources().getDrawable(R.drawable.tousu_icon_n);
		drawable_one_n.setBounds(0, 0, drawable_one_n.getIntrinsicWidth(), drawable_one_n.getIntrinsicHeight());

		
		drawable_two_s = getResources().getDrawable(R.drawable.upload_icon_s);
		drawable_two_s.setBounds(0, 0, drawable_two_s.getIntrinsicWidth(), drawable_two_s.getIntrinsicHeight());
		drawable_two_n = getResources().getDrawable(R.drawable.upload_icon_n);
		drawable_two_n.setBounds(0, 0, drawable_two_n.getIntrinsicWidth(), drawable_two_n.getIntrinsicHeight());
		
		drawable_three_s = getResources().getDrawable(R.drawable.home_icon_s);
		drawable_three_s.setBounds(0, 0, drawable_three_s.getIntrinsicWidth(), drawable_three_s.getIntrinsicHeight());
		drawable_three_n = getResources().getDrawable(R.drawable.home_icon_n);
		drawable_three_n.setBounds(0, 0, drawable_three_n.getIntrinsicWidth(), drawable_three_n.getIntrinsicHeight());
		
		drawable_four_s = getResources().getDrawable(R.drawable.mine_icon_s);
		drawable_four_s.setBounds(0, 0, drawable_four_s.getIntrinsicWidth(), drawable_four_s.getIntrinsicHeight());
		drawable_four_n = getResources().getDrawable(R.drawable.mine_icon_n);
		drawable_four_n.setBounds(0, 0, drawable_four_n.getIntrinsicWidth(), drawable_four_n.getIntrinsicHeight());
	}
	
	private void initTabIntent(){
		// The intent order matches the listener indexes 0 to 3 and the tags "oneTab" to "fourTab"
		// added in setTabIntent.
		oneTab = new Intent(this,BaoLiaoActivity.class);
		twoTab = new Intent(this,CaseEditActivity.class);
		threeTab = new Intent(this,HomeActivity.class);
		fourTab = new Intent(this,MineActivity.class);
		setTabIntent();
		setListeners();
	}
	private void setTabIntent(){
		tabHost = getTabHost();
		// These tags are the keys setCurrentTabByTag uses in onClick and onRestart, so renaming
		// one means changing every lookup.
		tabHost.addTab(tabHost.newTabSpec("oneTab").setContent(oneTab).setIndicator("oneTab"));
		tabHost.addTab(tabHost.newTabSpec("twoTab").setContent(twoTab).setIndicator("twoTab"));
		tabHost.addTab(tabHost.newTabSpec("threeTab").setContent(threeTab).setIndicator("threeTab"));
		tabHost.addTab(tabHost.newTabSpec("fourTab").setContent(fourTab).setIndicator("fourTab"));
	}
	
	private void setListeners(){
		tab_1.setOnClickListener(new MyOnClickListener(0));
		tab_2.setOnClickListener(new MyOnClickListener(1));
		tab_3.setOnClickListener(new MyOnClickListener(2));
		tab_4.setOnClickListener(new MyOnClickListener(3));
	}
	
	/**
	 * Carries a fixed tab index, 0 to 3, chosen in setListeners; onClick branches on it.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int position){
			index = position;
		}
		@Override
		public void onClick(View v) {
			// Each case gives the chosen button the title-bar colour and its "_s" icon, and resets
			// the other three to gray with their "_n" icons.
			switch(index){
			case 0:
				currentemp = 0;
				tabHost.setCurrentTabByTag("oneTab");
				tab_1.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_1.setCompoundDrawables(null, drawable_one_s, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_3.setCompoundDrawables(null, drawable_three_n, null, null);
				tab_4.setCompoundDrawables(null, drawable_four_n, null, null);
				break;
			case 1:
				// Index 1 opens CaseEditActivity as its own screen instead of switching the hosted
				// tab, and does not touch currentemp. For example, from tab index 2, tapping index
				// 1 highlights button 2 and opens the editor; on return, onRestart sees currentemp
				// 2 and re-highlights the third tab.
				startActivity(new Intent(MainActivity.this, CaseEditActivity.class));
				tab_2.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_1.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_2.setCompoundDrawables(null, drawable_two_s, null, null);
				tab_1.setCompoundDrawables(null, drawable_one_n, null, null);
				tab_3.setCompoundDrawables(null, drawable_three_n, null, null);
				tab_4.setCompoundDrawables(null, drawable_four_n, null, null);
				break;
			case 2:
				currentemp = 2;
				tabHost.setCurrentTabByTag("threeTab");
				tab_3.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_1.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setCompoundDrawables(null, drawable_three_s, null, null);
				tab_1.setCompoundDrawables(null, drawable_one_n, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_4.setCompoundDrawables(null, drawable_four_n, null, null);
				break;
			case 3:
				currentemp = 3;
				tabHost.setCurrentTabByTag("fourTab");
				tab_4.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_1.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setCompoundDrawables(null, drawable_four_s, null, null);
				tab_1.setCompoundDrawables(null, drawable_one_n, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_3.setCompoundDrawables(null, drawable_three_n, null, null);
				break;
			}
			currIndex = index;
		}
	}

	private void checkNewVersion(){
		// Runs before any UI is set up; null is passed straight to checkUpdate.
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate(null);
	}
	
	private long oldTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Only the back key's down event is handled here. With oldTime 0, the first press
			// always shows the toast. For example, a press at t, then one at t+1500 ms finishes
			// the activity; a second press at t+2500 ms shows the toast again and restarts the
			// window from that moment.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				long currentTime = System.currentTimeMillis();
				if (currentTime - oldTime < 2000) {
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
					oldTime = currentTime;
				}
				// Consumes the back key's down event so it is not passed on to the default
				// dispatch.
				return true;
			}
		return super.dispatchKeyEvent(event);
	}	
	
	/**
	 * Inner class, so it can start activities and finish this one; handleMessage runs on the
	 * looper it was created on.
	 */
	public final class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other value of what is ignored.
			if (msg.what == 1) {
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				// Finishing removes the tab screen, so back from login does not return to it.
				finish();
			}
		}
	}
	
	@Override
	protected void onRestart() {
	
		// Restores the highlight for the stored tab before the activity becomes visible again.
		// Case 1 only keeps the value and changes no views.
		Log.e("TAG","当前卡片"+currentemp);
		if(currentemp != -1){
			switch(currentemp){
			case 0:
				currentemp = 0;
				tabHost.setCurrentTabByTag("oneTab");
				tab_1.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_1.setCompoundDrawables(null, drawable_one_s, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_3.setCompoundDrawables(null, drawable_three_n, null, null);
				tab_4.setCompoundDrawables(null, drawable_four_n, null, null);
				break;
			case 1:
				currentemp = 1;
				break;
			case 2:
				currentemp = 2;
				tabHost.setCurrentTabByTag("threeTab");
				tab_3.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_1.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setCompoundDrawables(null, drawable_three_s, null, null);
				tab_1.setCompoundDrawables(null, drawable_one_n, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_4.setCompoundDrawables(null, drawable_four_n, null, null);
				break;
			case 3:
				currentemp = 3;
				tabHost.setCurrentTabByTag("fourTab");
				tab_4.setTextColor(getResources().getColor(R.color.colorTitleBar));
				tab_2.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_3.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_1.setTextColor(getResources().getColor(R.color.colorTabGray));
				tab_4.setCompoundDrawables(null, drawable_four_s, null, null);
				tab_1.setCompoundDrawables(null, drawable_one_n, null, null);
				tab_2.setCompoundDrawables(null, drawable_two_n, null, null);
				tab_3.setCompoundDrawables(null, drawable_three_n, null, null);
				break;
			}		
			currIndex = currentemp;
		}
		super.onRestart();
	}
	

}
