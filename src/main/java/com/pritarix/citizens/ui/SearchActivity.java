/*
 * Searches reports by keyword and shows them page by page in a list with pull-to-refresh and
 * load-more. The search button and a pull-down both reset paging through initData and then call
 * searchContent, while reaching the end of the list calls searchContent alone to fetch the next
 * page. pno and isLoadAll are the shared paging state: each successful response advances pno and
 * sets isLoadAll once a page comes back short, after which further calls send nothing until the
 * next reset. Clearing the text empties the adapter, and tapping a row opens its detail screen
 * with the item and its position.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    private EditText et_search;
    private Button bt_search;
    private ImageView iv_clear;
    private ListView lv_content;
    private HeaderLayout mTitleBar;
    private Context mContext;
    /**
     * True once the last page has been fetched; searchContent returns at once while it holds, and
     * only initData sets it back to false.
     */
    private boolean isLoadAll;
    /**
     * One-based page number sent as currentPage; starts at 1 and goes up by one after each
     * successful page.
     */
    private int pno = 1;
    QuickAdapter<CollectBean> newAdapter;
    private LoadMoreListView lm_listview;
    private List<CollectBean> datas;
    private PtrClassicFrameLayout mPtrFrame;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_search);
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        et_search = (EditText) findViewById(R.id.et_search);
        bt_search = (Button) findViewById(R.id.bt_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        lv_content = (ListView) findViewById(R.id.lv_content);
        lm_listview = (LoadMoreListView) findViewById(R.id.lm_listview);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("搜索", R.drawable.back_icon);
        // Each row shows the content and type text (empty when null), the formatted time, and the
        // first image URL at 80 by 80, or an empty URL when the item has no images.
        newAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_new_revelation) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectBean item) {
                helper.setText(R.id.tv_content, item.getContent() == null ? "" : item.getContent())
                        .setText(R.id.tv_date, DateUtils.converTime(item.getCrttm()))
                        .setText(R.id.tv_type, item.getSortText() == null ? "" : item.getSortText())
                        .setImageUrl(R.id.iv_content, item.getImgs() != null && item.getImgs().length > 0 ? item.getImgs()[0] : "",80,80);
            }
        };
        lm_listview.setDrawingCacheEnabled(true);
        lm_listview.setAdapter(newAdapter);
        StoreHouseHeader header = new StoreHouseHeader(mContext);
        header.setPadding(0, DeviceUtil.dp2px(mContext, 15), 0, 0);

        header.initWithString("Beautiful LH");
        header.setTextColor(getResources().getColor(R.color.colorTabGray));
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A pull-down with a blank query makes no request, so refreshComplete is called
                // here to close the header. Otherwise searchContent's callbacks close it through
                // onLoadComplete.
                if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    initData();
                    searchContent();
                } else {
                    frame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts a refresh only when the content is scrolled to the top, as
                // judged by the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more keeps the current pno and isLoadAll, so it fetches the next page, or
                // nothing once everything is loaded.
                searchContent();
            }
        });
        lm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the adapter count lies past the last data item, so it is not
                // passed to getItem.
                if (position != newAdapter.getCount())
                    startActivity(new Intent(mContext, BaoLiaoDetailActivity.class).putExtra("position", position).putExtra("data", newAdapter.getItem(position)).putExtra("type", 0));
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
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    initData();
                    searchContent();
                } else {
                    showToast("请输入搜索关键字");
                }
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which clears the adapter. Hiding
                // the list keeps it off screen until the next successful search makes it visible
                // again.
                et_search.setText("");
                newAdapter.clear();
                lm_listview.setVisibility(View.GONE);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the rows are cleared; pno and isLoadAll stay as they are until the next
                // search or pull-down resets them through initData.
                if (s.toString().trim().length() == 0) {
                    newAdapter.clear();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Ends both the load-more footer and the pull-down header, since either one may have started
     * the request.
     */
    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    /**
     * Must run before searchContent for a new query. Otherwise the request would continue the old
     * query's page number, or be blocked by a leftover isLoadAll.
     */
    private void initData() {
        pno = 1;
        isLoadAll = false;
    }

    /**
     * 按关键字搜索爆料列表
     */
    private void searchContent() {
        if (isLoadAll) return;
        HashMap<String, String> map = new HashMap<String, String>();
        // The keyword is sent untrimmed, although callers check for emptiness on the trimmed text.
        map.put("seach", et_search.getText().toString());
        map.put("currentPage", String.valueOf(pno));
        map.put("showCount", String.valueOf(Constans.PAGE_COUNT));
        map.put("apptoken", getUserToken());
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_LIST, map);
        showLoadingDialog("搜索中", false);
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
                datas = response.getPd();
                lm_listview.updateLoadMoreViewText(datas);
                // A page shorter than PAGE_COUNT is taken as the last one. With a page size of 10,
                // a reply of 7 items sets isLoadAll; exactly 10 leaves it false, so one more
                // request is made, which may return no items.
                isLoadAll = datas.size() < Constans.PAGE_COUNT;
                // Only the first page replaces the rows; later pages are appended after them.
                if (pno == 1) newAdapter.clear();
                newAdapter.addAll(datas);
                lm_listview.setVisibility(View.VISIBLE);
                // pno rises only here, so an error or failure leaves it unchanged and the next
                // load-more asks for the same page again.
                pno++;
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
