/*
 * Lets the user choose a province and then a city from the lists returned by GetAddressUtil, or
 * take the city found by location. The list has a header row at position 0 that shows the located
 * city, so data rows map to addressList at position - 1. addressList first holds provinces; after
 * a province tap it is replaced by that province's cities, and isCityChoose flips, so the same
 * adapter then shows cities. Results go back through setResult with province, city and code
 * extras.
 */
package com.pritarix.citizens.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.imp.LocationImp;
import com.pritarix.citizens.util.GetAddressUtil;
import com.pritarix.citizens.util.LocationUtils;

import java.util.List;

public class CityListActivity extends BaseActivity{
	private HeaderLayout mTitleBar;
	/**
	 * The adapter reads this field directly, so reassigning it to the city list and calling
	 * notifyDataSetChanged is what switches the screen from provinces to cities.
	 */
	List<String> addressList=null;
	boolean isCityChoose=false;
	private LocationUtils location_result;
	/**
	 * Becomes true on the first location callback; until then, a tap on the header row does
	 * nothing.
	 */
	private boolean isSuccLoction=false;
	String province=null;
	String city=null;
	private static int ADDRESS_REQUEST_CODE=3;
	@Override
	public void initContentView() {
		
		setContentView(R.layout.activity_address_info);
	}

	@Override
	public void initView() {
		initTitleBar();
		
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		
		mTitleBar = getTitleBar();
		mTitleBar.setTitleBar("地区选择",R.drawable.back_icon);
		mTitleBar.setLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

	}

	@Override
	public void initController() {
		
		final GetAddressUtil location=new GetAddressUtil(this);
		addressList=location.getProvinceList();
		final ListView listView = (ListView) findViewById(R.id.city_listview);
		final View header_view=getLayoutInflater().inflate(R.layout.location_address_header, null);
		final TextView tv_address=(TextView) header_view.findViewById(R.id.tv_address);
		listView.addHeaderView(header_view);
		// On the first fix the header shows the city, and location is stopped, so the header
		// updates once.
		location_result=new LocationUtils(this,new LocationImp() {
			
			@Override
			public void onSuccess(LatLng ll, String address,String city) {
				
				tv_address.setText(city);
				isSuccLoction=true;
				location_result.stopLocation();
				
			}
		});
		location_result.startLocation();
		final ProvinceAdapter adapter = new ProvinceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!isCityChoose) {
					// Position 0 is the header view added above; it returns only the located city
					// under "city", with no province or code.
					if (position==0) {
						if (isSuccLoction) {
							setResult(ADDRESS_REQUEST_CODE, new Intent().putExtra("city", tv_address.getText().toString()));
							finish();
						}
					}else {
						province = addressList.get(position-1);
						addressList = location.getCityList(addressList.get(position-1));
						// A province with one entry returns at once. When the lookup returns the
						// province itself because no cities exist, only the province and its code
						// are sent, and no city.
						if (addressList.size() == 1) {//只有一个，肯定是省直辖 只有城市列表
							// 直接返回
							Intent intent = new Intent();
							intent.putExtra("province", province);
							if (!addressList.get(0).equals(province)) {//根据省取市,没数据的时候也会返回省，过滤重复添加
								intent.putExtra("city", addressList.get(0));
								intent.putExtra("code", location.getCode(addressList.get(0)));
							}else {
								intent.putExtra("code", location.getCode(province));
							}
							
							setResult(ADDRESS_REQUEST_CODE, intent);
							finish();
						} else {
							adapter.notifyDataSetChanged();
							isCityChoose = true;
						}
					}


				} else {
					// 位置0是定位头部，不对应城市
					if (position == 0) {
						return;
					}
					city = addressList.get(position-1);
					Intent intent = new Intent();
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					intent.putExtra("code", location.getCode(city));
					setResult(ADDRESS_REQUEST_CODE, intent);
					finish();
				}

			}
		});
		
		
	}

	@Override
	public void initListener() {
		
	}
	@Override
	protected void onDestroy() {
		// Stops location only if it is still running, since a successful fix already stopped it.
		if(location_result.isStarted()){
			
			location_result.stopLocation();
		}
		super.onDestroy();
	}
	/**
	 * Lists whatever addressList holds at the moment, either provinces or cities. The header row
	 * is not counted here because the ListView adds it separately.
	 */
	class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The tag of a new row is the row view itself, so a recycled convertView returns
			// itself, and the text is always reset for the current position.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_address_info, null);
				convertView = view;
				convertView.setTag(view);
			} else {
				view = (View) convertView.getTag();
			}
			TextView text = (TextView) view.findViewById(R.id.tv_city);
			text.setText(addressList.get(position));
			return convertView;
		}
	}

}
