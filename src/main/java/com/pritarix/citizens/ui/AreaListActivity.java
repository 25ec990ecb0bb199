/*
 * Lets the user pick an area in two steps from server data and returns the choice to the caller.
 * Each tap on a level "1" row records it as the province and reloads the same list with that row's
 * children. A tap on any other row records the city, sends back "province-city" under the "data"
 * extra and closes the screen. Every reply replaces the adapter's whole content, so one
 * QuickAdapter serves both levels.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.CityBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.quickadapter.BaseAdapterHelper;
import com.pritarix.citizens.quickadapter.QuickAdapter;
import com.pritarix.citizens.response.CityResponse;
import com.pritarix.citizens.util.HttpNetRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Describe: 地区列表
 */

public class AreaListActivity extends BaseActivity {
    private Context mContext;
    private ListView listView;
    private HeaderLayout mTitleBar;

    /**
     * Shared by both levels; initAreaList clears and refills it on each successful reply.
     */
    private QuickAdapter<CityBean> adapter;
    private final int ADDRESS_REQUEST_CODE = 3;
    /**
     * province is set on the first tap and read when the second tap builds the result string, so
     * it stays null if the server's first list already holds non-level-"1" rows.
     */
    private String province, city;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_address_info);
        mContext = this;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.city_listview);
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("区域选择", R.drawable.back_icon);
        adapter = new QuickAdapter<CityBean>(mContext, R.layout.item_address_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CityBean item) {
                helper.setText(R.id.tv_city, item.getName())
                        .setOnClickListener(R.id.tv_city, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A level "1" row is treated as a parent, and its code becomes the
                                // pcode for the next request; every other level ends the
                                // selection.
                                if (item.getLevel().equals("1")) {
                                    province = item.getName();
                                    initAreaList(item.getCode());
                                } else {
                                    city = item.getName();
                                    Intent intent = new Intent();
                                    // For a province "A" and a city "B", the extra reads "A-B".
                                    intent.putExtra("data", province + "-" + city);
                                    setResult(ADDRESS_REQUEST_CODE, intent);
                                    finish();
                                }
                            }
                        });
            }
        };
        listView.setAdapter(adapter);
        // A null pcode makes initAreaList send its fixed default code, which loads the top level.
        initAreaList(null);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends pcode to URL_AREA_LIST and, on success, swaps the adapter's rows for the reply's pd
     * list. A null or empty pcode falls back to the fixed default code.
     */
    private void initAreaList(String pcode) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(pcode)) {
            map.put("pcode", pcode);
        } else {
            map.put("pcode", "000000000000");
        }
        HttpNetRequest netRequest = new HttpNetRequest(mContext,
                Constans.URL_AREA_LIST, map);
        // The dialog is dismissed in all three callbacks, so every outcome of the request closes
        // it.
        showLoadingDialog("加载中", false);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                Gson gson = new Gson();
                CityResponse response = gson.fromJson(result.toString(), CityResponse.class);
                List<CityBean> data = response.getPd();
                // Clearing before adding makes each reply replace the previous level rather than
                // append to it.
                adapter.clear();
                adapter.addAll(data);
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
