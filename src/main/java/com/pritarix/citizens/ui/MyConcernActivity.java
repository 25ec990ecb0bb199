/*
 * Lists the user's followed items in two tabs, chosen with a radio group, that share one load-more
 * list and one pull-to-refresh frame. LOAD_FLAG (0 for the rb_keep tab, 1 for rb_done) indexes the
 * per-tab page counters and end flags, chooses which adapter is shown and filled, and is sent to
 * the server as the flag parameter. Pull-to-refresh and a tab's first showing reset that tab with
 * initData and then call loadData; reaching the end of the list calls loadData alone. Each
 * successful reply replaces the adapter's rows when it is page one and appends them otherwise,
 * then advances that tab's page.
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
 * 我的关注
 */
public class MyConcernActivity extends BaseActivity {

    private Context mContext;
    private HeaderLayout mTitleBar;
    private RadioGroup rg_parent;
    private LoadMoreListView lm_listview;
    /**
     * pno,当前是第几页，1,2,3,4,5,6，按LOAD_FLAG分开记
     */
    private int[] pno = {1, 1};
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Per-tab flag, indexed like pno, set once a page comes back shorter than Constans.PAGE_COUNT;
     * while it is true, loadData sends nothing until initData clears it.
     */
    private boolean[] isLoadAll = new boolean[2];
    /**
     * Holds only the most recently received page; the adapters keep the accumulated rows.
     */
    private List<CollectBean> datas;
    private int LOAD_FLAG = 0;
    QuickAdapter<CollectBean> keepAdapter;
    QuickAdapter<CollectBean> doneAdapter;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_concern);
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
        mTitleBar.setTitleBar("我的关注", R.drawable.back_icon);

        // Both adapters bind the same layout the same way, but each keeps its own rows, so
        // switching tabs shows earlier pages without reloading. Only the first image URL is shown,
        // at 80 by 80, and an empty string is passed when the item has no images.
        keepAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_concern_keepon) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectBean item) {
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_colect_count, String.valueOf(item.getAttentiontotal()) + "人关注");
                helper.setText(R.id.tv_type, item.getSortText());
                helper.setImageUrl(R.id.iv_content, (item.getImgs() != null && item.getImgs().length > 0) ? item.getImgs()[0] : "", 80, 80);
            }
        };
        doneAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_concern_keepon) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectBean item) {
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_colect_count, String.valueOf(item.getAttentiontotal()) + "人关注");
                helper.setText(R.id.tv_type, item.getSortText());
                helper.setImageUrl(R.id.iv_content, (item.getImgs() != null && item.getImgs().length > 0) ? item.getImgs()[0] : "", 80, 80);
            }
        };

        lm_listview.setDrawingCacheEnabled(true);
        lm_listview.setAdapter(keepAdapter);

        final StoreHouseHeader header = new StoreHouseHeader(mContext);
        header.setPadding(0, DeviceUtil.dp2px(mContext, 15.0F), 0, 0);
        header.initWithString("Beautiful LH");
        header.setTextColor(getResources().getColor(R.color.colorTabGray));

        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh restarts only the selected tab at page one; the page-one branch in onSuccess
        // then clears that tab's old rows.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is scrolled to its top, so a downward drag in
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set before rb_keep is checked below, so that check, when it changes the selection, runs
        // this code and loads the keep tab.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_keep:
                        lm_listview.setAdapter(keepAdapter);
                        LOAD_FLAG = 0;
                        // A tab is fetched only while its adapter is empty; a tab that already has
                        // rows keeps its page counter and end flag.
                        if (keepAdapter.getCount() == 0) {
                            initData();
                            loadData();
                        }
                        break;
                    case R.id.rb_done:
                        lm_listview.setAdapter(doneAdapter);
                        LOAD_FLAG = 1;
                        if (doneAdapter.getCount() == 0) {
                            initData();
                            loadData();
                        }
                        break;
                }
                // Both tabs share one list, so its load-all state must be restored for whichever
                // tab is now shown.
                lm_listview.setLoadAll(isLoadAll[LOAD_FLAG]);
            }
        });

        ((RadioButton) rg_parent.findViewById(R.id.rb_keep)).setChecked(true);

        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        lm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (LOAD_FLAG == 0) {
                    // A position equal to the item count has no backing item in the adapter, so
                    // the click is ignored. Both tabs open the detail screen with type 1 and the
                    // tapped item.
                    if (position == keepAdapter.getCount()) return;
                    startActivity(new Intent(mContext, BaoLiaoDetailActivity.class).putExtra("position", position).putExtra("data", keepAdapter.getItem(position)).putExtra("type", 1));
                } else {
                    if (position == doneAdapter.getCount()) return;
                    startActivity(new Intent(mContext, BaoLiaoDetailActivity.class).putExtra("position", position).putExtra("data", doneAdapter.getItem(position)).putExtra("type", 1));
                }
            }
        });
        lm_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    /**
     * Resets only the current tab: page back to 1 and the end flag cleared so the next loadData is
     * not skipped.
     */
    private void initData() {
        pno[LOAD_FLAG] = 1;
        isLoadAll[LOAD_FLAG] = false;
    }

    private void loadData() {
        // Once a tab has reached its last page, load-more calls return here without a request.
        if (isLoadAll[LOAD_FLAG]) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        // Pages start at 1; with the counter at 3 this asks for the third block of
        // Constans.PAGE_COUNT items.
        map.put("currentPage", String.valueOf(pno[LOAD_FLAG]));
        map.put("showCount", String.valueOf(Constans.PAGE_COUNT));
        map.put("flag", String.valueOf(LOAD_FLAG));
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_ATTENTION_LIST_MINE, map);
        showLoadingDialog("加载中", false);
        // The callbacks read LOAD_FLAG when the reply arrives, not when the request was built.
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                onLoadComplete();
                // On error or failure the page counter is left unchanged, so the next load asks
                // for the same page again.
                lm_listview.setLoadMoreViewTextError(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                onLoadComplete();
                Gson gson = new Gson();
                CollectResponse response = gson.fromJson(result.toString(), CollectResponse.class);
                datas = response.getPd();
                lm_listview.updateLoadMoreViewText(datas);
                // A short page marks the end: if PAGE_COUNT were 10, a reply of 7 items sets the
                // flag, while exactly 10 leaves it false and the next load may return an empty
                // page.
                isLoadAll[LOAD_FLAG] = datas.size() < Constans.PAGE_COUNT;
                // Page one replaces the tab's rows, which is how a pull-to-refresh drops the stale
                // list; later pages only append.
                if (pno[LOAD_FLAG] == 1) {
                    if (LOAD_FLAG == 0)
                        keepAdapter.clear();
                    else
                        doneAdapter.clear();
                }
                if (LOAD_FLAG == 0)
                    keepAdapter.addAll(datas);
                else
                    doneAdapter.addAll(datas);
                // Advanced only here, after the rows have been added.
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
