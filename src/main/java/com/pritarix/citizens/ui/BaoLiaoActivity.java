/*
 * Shows two paged lists of reported cases, "hot" and "new", in one LoadMoreListView, with
 * pull-to-refresh and load-more. LOAD_FLAG picks the current tab. It is also the index into the
 * per-tab page counter pno and the "all loaded" flags isLoadAll, and it is the "flag" value sent
 * to the server. Switching tabs swaps the adapter and loads only when that tab is still empty.
 * Refreshing resets the current tab to page 1 through initData before loadData. Each successful
 * reply appends a page and advances that tab's counter.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.CollectBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.quickadapter.BaseAdapterHelper;
import com.pritarix.citizens.quickadapter.QuickAdapter;
import com.pritarix.citizens.response.CollectResponse;
import com.pritarix.citizens.ui.loadmore.LoadMoreListView;
import com.pritarix.citizens.util.DateUtils;
import com.pritarix.citizens.util.DeviceUtil;
import com.pritarix.citizens.util.HttpNetRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Describe: 投诉爆料
 */

public class BaoLiaoActivity extends BaseActivity {
    private Context mContext;
    private HeaderLayout mTitleBar;
    private LoadMoreListView lm_listview;
    private PtrClassicFrameLayout mPtrFrame;
    private RadioGroup rg_parent;
    private int[] pno = {1, 1};//页码，按LOAD_FLAG分开记
    /**
     * Indexed like pno; true once a tab's last reply came back shorter than a full page, which
     * stops further loadData calls for that tab until initData resets it.
     */
    private boolean[] isLoadAll = new boolean[2];
    private int LOAD_FLAG = 1;//加载标记，1热门爆料,0最新爆料

    /**
     * Each tab keeps its own adapter, so switching tabs keeps the rows already loaded instead of
     * fetching them again.
     */
    QuickAdapter<CollectBean> hotAdapter;
    QuickAdapter<CollectBean> newAdapter;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_baoliao);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        rg_parent = (RadioGroup) findViewById(R.id.rg_parent);
        lm_listview = (LoadMoreListView) findViewById(R.id.lm_listview);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    public void initController() {

        mTitleBar.setTitleBar("投诉爆料", 0, R.drawable.search_icon);

        hotAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_hot_revelation) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectBean item) {
                // Null text fields become empty strings, and a missing or empty image array passes
                // "" as the URL. The hot layout shows the first image at 360 by 160, the new
                // layout at 80 by 80.
                helper.setText(R.id.tv_add, item.getLocal() == null ? "" : item.getLocal())
                        .setText(R.id.tv_type, item.getSortText() == null ? "" : item.getSortText())
                        .setImageUrl(R.id.iv_content, item.getImgs() != null && item.getImgs().length > 0 ? item.getImgs()[0] : "",
                                360, 160);
            }
        };

        newAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_new_revelation) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectBean item) {
                helper.setText(R.id.tv_content, item.getContent() == null ? "" : item.getContent())
                        .setText(R.id.tv_date, DateUtils.converTime(item.getCrttm()))
                        .setText(R.id.tv_type, item.getSortText() == null ? "" : item.getSortText())
                        .setImageUrl(R.id.iv_content, item.getImgs() != null && item.getImgs().length > 0 ? item.getImgs()[0] : "",
                                80, 80);
            }
        };
        lm_listview.setDrawingCacheEnabled(true);
        lm_listview.setAdapter(hotAdapter);

        StoreHouseHeader header = new StoreHouseHeader(mContext);
        header.setPadding(0, DeviceUtil.dp2px(mContext, 15.0F), 0, 0);
        header.initWithString("Beautiful LH");
        header.setTextColor(getResources().getColor(R.color.colorTabGray));
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        // A pull resets the current tab to page 1 and reloads it. The page-1 branch in onSuccess
        // then clears the old rows, so the refresh replaces the list instead of appending to it.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Hands the decision to the library's default check of whether the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Load-more requests the next page of the current tab; loadData does nothing when that tab
        // is already fully loaded.
        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        lm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (LOAD_FLAG == 1) {
                    // A position equal to the adapter count lies past the last data row, so only
                    // data rows open the detail screen. The tapped bean travels in "data", and its
                    // position in "position".
                    if (position != hotAdapter.getCount()) {
                        startActivity(new Intent(mContext, BaoLiaoDetailActivity.class)
                                .putExtra("position", position)
                                .putExtra("data", hotAdapter.getItem(position))
                                .putExtra("type", 0));
                    }
                } else {
                    if (position != newAdapter.getCount()) {
                        startActivity(new Intent(mContext, BaoLiaoDetailActivity.class)
                                .putExtra("position", position)
                                .putExtra("data", newAdapter.getItem(position))
                                .putExtra("type", 0));
                    }
                }
            }
        });

        lm_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void initListener() {
        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchActivity.class));
            }
        });

        // Sets the adapter before LOAD_FLAG, then loads only when that tab's adapter is empty.
        // setLoadAll at the end syncs the list's load-more state with the tab just shown.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_hot:
                        lm_listview.setAdapter(hotAdapter);
                        LOAD_FLAG = 1;
                        if (hotAdapter.getCount() == 0) {
                            initData();
                            loadData();
                        }
                        break;
                    case R.id.rb_new:
                        lm_listview.setAdapter(newAdapter);
                        LOAD_FLAG = 0;
                        if (newAdapter.getCount() == 0) {
                            initData();
                            loadData();
                        }
                        break;
                }
                lm_listview.setLoadAll(isLoadAll[LOAD_FLAG]);
            }
        });
        ((RadioButton) rg_parent.findViewById(R.id.rb_hot)).setChecked(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Ends both the load-more and the pull-to-refresh indicators; it is called from every
     * callback, so whichever started the load is stopped.
     */
    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    /**
     * Resets only the current tab, chosen by LOAD_FLAG, so the other tab's page and all-loaded
     * state stay as they were.
     */
    private void initData() {
        pno[LOAD_FLAG] = 1;
        isLoadAll[LOAD_FLAG] = false;
    }

    /**
     * Requests page pno[LOAD_FLAG] of size PAGE_COUNT for the current tab. The callbacks read
     * LOAD_FLAG again when the reply arrives, so a tab switch during a request sends that reply to
     * the newly selected tab.
     */
    private void loadData() {
        if (!isLoadAll[LOAD_FLAG]) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("apptoken", getUserToken());//apptoken	应用服务器Token	String	APP端通过登录认证接口后获取到的令牌（apptoken）
            map.put("currentPage", String.valueOf(pno[LOAD_FLAG]));
            map.put("showCount", String.valueOf(Constans.PAGE_COUNT));
            map.put("flag", String.valueOf(LOAD_FLAG));
            showLoadingDialog("加载中", false);
            HttpNetRequest netRequest = new HttpNetRequest(mContext,
                    Constans.URL_CASE_LIST, map);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(String errorMsg) {
                    dissLoadingDialog();
                    onLoadComplete();
                    lm_listview.setLoadMoreViewTextError(errorMsg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    dissLoadingDialog();
                    onLoadComplete();
                    Gson gson = new Gson();
                    CollectResponse response = gson.fromJson(result.toString(), CollectResponse.class);
                    List<CollectBean> datas = response.getPd();
                    lm_listview.updateLoadMoreViewText(datas);
                    // A short page marks the end of the list: with a page size of 10, a reply of 7
                    // rows sets the flag, while a reply of 10 leaves it false.
                    isLoadAll[LOAD_FLAG] = datas.size() < Constans.PAGE_COUNT;
                    if (pno[LOAD_FLAG] == 1) {
                        if (LOAD_FLAG == 1) {
                            hotAdapter.clear();
                        } else {
                            newAdapter.clear();
                        }
                    }
                    if (LOAD_FLAG == 1) {
                        hotAdapter.addAll(datas);
                    } else {
                        newAdapter.addAll(datas);
                    }
                    // The counter moves forward only on success, so after an error or failure the
                    // next load asks for the same page again.
                    pno[LOAD_FLAG]++;
                }

                @Override
                public void onFailure(String failMsg) {
                    lm_listview.setLoadMoreViewTextError(failMsg);
                    dissLoadingDialog();
                    onLoadComplete();
                }
            });
            netRequest.request();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
