/*
 * Lets the user pick a location by moving a Baidu map and returns the chosen address and
 * coordinates to the caller. It opens at the latitude and longitude passed in the intent at zoom
 * 16 and reverse-geocodes that point. After that, every finished pan or zoom reverse-geocodes the
 * new map centre. A locate button takes a device fix, recentres the map and geocodes it. The last
 * successful result is kept in resultAdd and resultLl and is returned with
 * CaseEditActivity.MAP_RESULT_CODE when the bottom bar is tapped.
 */
package com.pritarix.citizens.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.imp.LocationImp;
import com.pritarix.citizens.util.LocationUtils;

public class MapSelectorActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private TextView tv_result;
	private ImageView iv_location;
	private LinearLayout ly_bottom;

	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;
	// 将经纬度转成地址的过程
	private String resultAdd;
	/**
	 * Both stay null until the first reverse-geocode succeeds; the bottom-bar click checks
	 * resultLl to decide whether there is anything to return.
	 */
	private LatLng resultLl;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_map_selector);
	}

	@Override
	public void initView() {
		tv_result = (TextView) findViewById(R.id.tv_result);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		ly_bottom = (LinearLayout) findViewById(R.id.ly_bottom);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
	}

	@Override
	public void initController() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 隐藏缩放控件
		View child = mMapView.getChildAt(1);
		// Hides the child at index 1 only when it is an ImageView or ZoomControls; any other child
		// is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.showZoomControls(false);

		// Bundle.getDouble gives 0.0 for a missing key, so a caller that omits a coordinate
		// centres the map there.
		LatLng ll = new LatLng(getIntent().getExtras().getDouble("latitude"), getIntent().getExtras().getDouble("longitude"));
		if (ll != null) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}
		// The zoom is set at once and then the centre is animated.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		MapStatusUpdate ms_ll = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(ms_ll);

		// Created after the geocoder; locationImp and the locate button read this field at call
		// time, so both need it set here first.
		locationUtils = new LocationUtils(this, locationImp);
	}

	LocationUtils locationUtils;
	LocationImp locationImp = new LocationImp() {

		@Override
		public void onSuccess(LatLng result, String address, String city) {
			// Stops after the first fix, so one tap gives a single recentre.
			locationUtils.stopLocation();
			MapStatusUpdate ms_ll = MapStatusUpdateFactory.newLatLng(result);
			mBaiduMap.animateMapStatus(ms_ll);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result));
		}
	};

	@Override
	public void initListener() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Each completed pan or zoom geocodes the new centre; the answer arrives in
				// onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
		});

		iv_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locationUtils.startLocation();
			}
		});

		ly_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the geocoder's own location, not the raw map centre. For example, after
				// panning and a successful lookup, the extras carry that result's address,
				// latitude and longitude.
				if (resultLl != null) {
					Intent intent = new Intent(MapSelectorActivity.this, CaseEditActivity.class);
					intent.putExtra("result", resultAdd);
					intent.putExtra("latitude", resultLl.latitude);
					intent.putExtra("longitude", resultLl.longitude);
					setResult(CaseEditActivity.MAP_RESULT_CODE, intent);
					finish();
				} else {
					showToast("定位信息获取失败");
				}
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup only shows a toast and keeps the previous result, so confirming still
		// returns the last good address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉,未找到结果");
		} else {
			resultAdd = result.getAddress();
			resultLl = result.getLocation();
			tv_result.setText("地址:" + resultAdd);
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The MapView's lifecycle is forwarded here as in onPause and onResume. The geocoder is
		// released and any running location request is stopped.
		mMapView.onDestroy();
		// 退出时销毁定位
		mSearch.destroy();
		locationUtils.stopLocation();
		super.onDestroy();
	}

}
