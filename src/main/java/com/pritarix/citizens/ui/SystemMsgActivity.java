/*
 * Shows a paged list of system messages with pull-to-refresh and load-more. pno and isLoadAll hold
 * the paging state: each successful response appends a page and advances pno, and a page shorter
 * than Constans.PAGE_COUNT marks the end, so later loads are skipped. Pull-to-refresh resets that
 * state through initData before loading again, and the page-1 response replaces the adapter
 * content instead of appending. Every outcome ends both indicators through onLoadComplete.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.SystemMsgBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.quickadapter.BaseAdapterHelper;
import com.pritarix.citizens.quickadapter.QuickAdapter;
import com.pritarix.citizens.response.SystemResponse;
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

public class SystemMsgActivity extends BaseActivity {
    private Context mContext;
    private HeaderLayout mTitleBar;
    private LoadMoreListView lm_listview;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * 1-based page number, sent as currentPage and advanced only after a successful response.
     */
    private int pno = 1;
    /**
     * Set when a short page arrives. While true, onLoadData sends no request.
     */
    private boolean isLoadAll;
    private QuickAdapter<SystemMsgBean> adapter;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_system_msg);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        lm_listview = (LoadMoreListView) findViewById(R.id.lm_listview);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("系统消息", R.drawable.back_icon);

        adapter = new QuickAdapter<SystemMsgBean>(mContext, R.layout.item_system_msg) {
            @Override
            protected void convert(BaseAdapterHelper helper, SystemMsgBean item) {
                helper.setText(R.id.tv_type, item.getTname());
                // crttm holds milliseconds as a numeric string, parsed to a long and formatted as
                // date and time.
                helper.setText(R.id.tv_date, DateUtils.transferLongToDate("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCrttm())));
                helper.setText(R.id.tv_content, item.getContent());
            }
        };
        lm_listview.setDrawingCacheEnabled(true);
        lm_listview.setAdapter(adapter);

// header
        final StoreHouseHeader header = new StoreHouseHeader(mContext);
        header.setPadding(0, DeviceUtil.dp2px(mContext, 15.0F), 0, 0);
        // The pull header animates this fixed string.
        header.initWithString("Beautiful LH");
        header.setTextColor(getResources().getColor(R.color.colorTabGray));
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                onLoadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The first page loads as the screen opens. Later pages load through the load-more
        // listener.
        onLoadData();
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载更多数据
                onLoadData();
            }
        });
        lm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * Ends both the load-more footer and the pull-to-refresh header, whichever of them started the
     * load.
     */
    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    private void initData() {
        // Resetting to page 1 makes the next response clear the adapter, and clearing isLoadAll
        // lets a finished list load again.
        pno = 1;
        isLoadAll = false;
    }

    //加载系统消息数据
    private void onLoadData() {
        if (!isLoadAll) {
            HashMap<String, String> map = new HashMap<>();
            map.put("apptoken", getUserToken());
            map.put("currentPage", String.valueOf(pno));
            map.put("showCount", String.valueOf(Constans.PAGE_COUNT));
            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_MESSAGE_LIST, map);
            lm_listview.setLoadingMoreData();
            showLoadingDialog("加载中", false);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(String errorMsg) {
                    dissLoadingDialog();
                    onLoadComplete();
                    // The error shows in the load-more footer. pno stays the same, so the next
                    // attempt asks for the same page.
                    lm_listview.setLoadMoreViewTextError(errorMsg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    dissLoadingDialog();
                    onLoadComplete();
                    Gson gson = new Gson();
                    SystemResponse response = gson.fromJson(result.toString(), SystemResponse.class);
                    List<SystemMsgBean> datas = response.getPd();
                    lm_listview.updateLoadMoreViewText(datas);
                    // If PAGE_COUNT were 10 and 7 items came back, 7 < 10 sets isLoadAll and stops
                    // further loading. An exactly full last page leaves it false until an empty
                    // page arrives.
                    isLoadAll = datas.size() < Constans.PAGE_COUNT;
                    // Only a page-1 response clears the old rows, so a refresh replaces the list
                    // while load-more appends to it.
                    if (pno == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(datas);
                    // Advanced after the rows are added, so the next load-more asks for the
                    // following page.
                    pno++;
                }

                @Override
                public void onFailure(String failMsg) {
                    dissLoadingDialog();
                    onLoadComplete();
                    lm_listview.setLoadMoreViewTextError(failMsg);
                }
            });
            netRequest.request();
        }
    }
}
