/*
 * Shows one reported location on a Baidu map and also marks the device's current position. The
 * CollectBean passed under the "data" extra supplies the coordinates and the address text.
 * initController centres the map on that point and adds a marker with an info window, using the
 * map that initView obtained. It also starts LocationUtils, whose callback adds a second marker on
 * the first fix and then stops location. The activity forwards its lifecycle calls to the MapView
 * and stops location on destroy if it is still running.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.CollectBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.imp.LocationImp;
import com.pritarix.citizens.util.LocationUtils;

public class MapShowActivity extends BaseActivity{

	private HeaderLayout mTitleBar;
	private BaiduMap bMap;
	private MapView map_view;

	/**
	 * Points first at the report marker, then at the current-position marker once the location
	 * callback has run.
	 */
	private Marker parent_mk;//地图标志
	private InfoWindow mInfoWindow;// 信息窗口
	private Context mContext;
	private CollectBean collectItem;
	private LocationUtils locationUtils;

	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_default); // 爆料位置点
	BitmapDescriptor myBd = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_gps_no_sharing); // 当前位置点

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_map_show);
		mContext=this;
	}

	@Override
	public void initView() {
		mTitleBar=(HeaderLayout)findViewById(R.id.titleBar);
		/*百度地图*/
		map_view=(MapView)findViewById(R.id.map_view);
		bMap=map_view.getMap();
		// 隐藏地图自带的标志或缩放控件
		View child = map_view.getChildAt(1);
		// Only the child at index 1 is checked, and it is hidden only when it is an ImageView or
		// ZoomControls.
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		map_view.showZoomControls(false);
	}

	@Override
	public void initController() {
		mTitleBar.setTitleBar("位置详情", R.drawable.back_icon);
		locationUtils=new LocationUtils(mContext,locationImp);
		locationUtils.startLocation();
		Bundle bundle=getIntent().getExtras();
		collectItem=(CollectBean)bundle.getSerializable("data");
		// If either coordinate is empty, nothing is drawn and the map keeps its default position.
		// Non-numeric text would make Double.parseDouble throw NumberFormatException.
		if(!TextUtils.isEmpty(collectItem.getLat())&&!TextUtils.isEmpty(collectItem.getLon())){
			LatLng ll = new LatLng(Double.parseDouble(collectItem.getLat()),
					Double.parseDouble(collectItem.getLon()));
			// The zoom level of 16 is applied at once, before the animated move to the point, so
			// the pan finishes at that zoom.
			bMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
			MapStatusUpdate ms_ll = MapStatusUpdateFactory
					.newLatLng(ll);
			bMap.animateMapStatus(ms_ll);
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
					.zIndex(15).draggable(false);
			parent_mk = (Marker) (bMap.addOverlay(oo));
			// Must run after collectItem is assigned, because initInfoWindow reads its address.
			initInfoWindow(parent_mk);
		}
	}

	@Override
	public void initListener() {
		mTitleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returns true for every marker and does nothing else.
				return true;
			}

		});

	}
	/**
	 * Location callback: draws the current position with the myBd icon and then stops location, so
	 * only the first successful fix is marked.
	 */
	LocationImp locationImp=new LocationImp() {
		@Override
		public void onSuccess(LatLng sourceLatLng, String address, String city) {
			OverlayOptions oo = new MarkerOptions().position(sourceLatLng)
					.icon(myBd).zIndex(15).draggable(false);
			parent_mk = (Marker) (bMap.addOverlay(oo));
			locationUtils.stopLocation();
		}
	};

	public void initInfoWindow(Marker mk) {

		// The button is only a template for the info window's look;
		// BitmapDescriptorFactory.fromView turns it into a bitmap.
		Button button = new Button(mContext);
		button.setBackgroundResource(R.drawable.marker);
		button.setGravity(Gravity.CENTER);
		button.setPadding(8, 4, 8, 4);
		button.setTextColor(getResources().getColor(R.color.colorWhite));
		button.setText("爆料地址:" + collectItem.getLocal());
		LatLng ll = mk.getPosition();
		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
				ll, -60, null);
		// 显示InfoWindow
		bMap.showInfoWindow(mInfoWindow);
	}

	@Override
	protected void onPause() {
		map_view.onPause();
		super.onPause();
	}


	@Override
	protected void onResume() {
		map_view.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Guarded because onSuccess may already have stopped location.
		if (locationUtils.isStarted()) {
			locationUtils.stopLocation();
		}
		map_view.onDestroy();
		map_view = null;
		super.onDestroy();
	}
}
