/*
 * Shows the signed-in user's own reports in two paged lists, one per radio tab, that take turns in
 * a single LoadMoreListView. LOAD_FLAG picks the active tab and is the index into pno and
 * isLoadAll, so each tab keeps its own page counter and end-of-data flag. A pull-to-refresh, a
 * switch to a tab whose adapter is empty, or a result back from MineToCommentActivity resets the
 * active tab through initData and then calls loadData. Reaching the end of the list calls loadData
 * alone for the next page. loadData sends LOAD_FLAG to the server as "flag" and fills the adapter
 * that matches LOAD_FLAG, clearing it first when the page is 1. initView must run before
 * initController and initListener, because both use the views it looks up.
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
 * 问题描述：我的爆料
 */
public class MyBaoLiaoActivity extends BaseActivity {

    private Context mContext;
    private HeaderLayout mTitleBar;
    private RadioGroup rg_parent;
    QuickAdapter<CollectBean> keepAdapter;
    QuickAdapter<CollectBean> doneAdapter;
    private LoadMoreListView lm_listview;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Holds the next page to request for each tab. It starts at 1 and rises by one after each
     * successful load, so after two pages on the done tab it is {1, 3}.
     */
    private int[] pno = {1, 1};//页码，按LOAD_FLAG分开记
    /**
     * A tab's entry turns true when a page returns fewer than PAGE_COUNT items. loadData then
     * sends nothing until initData clears it.
     */
    private boolean[] isLoadAll = new boolean[2];//是否已经加载全部
    //保存接口返回的数据
    private List<CollectBean> datas;

    /**
     * Also serves as the index into pno and isLoadAll, and is sent to the server as the "flag"
     * parameter.
     */
    private int LOAD_FLAG = 0; //当前显示的列表：0 为 keepAdapter，1 为 doneAdapter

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
        mTitleBar.setTitleBar("我的爆料", R.drawable.back_icon);

        keepAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_baoliao_keepon) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CollectBean item) {

                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_comment_count, String.valueOf(item.getTotal()) + "人评论");
                helper.setText(R.id.tv_colect_count, String.valueOf(item.getAttentiontotal()) + "人关注");
                helper.setText(R.id.tv_type, item.getSortText());
                // Shows only the first image URL, at 80 by 80. It falls back to an empty string
                // when the image array is null or empty.
                helper.setImageUrl(R.id.iv_content, item.getImgs() != null && item.getImgs().length > 0 ? item.getImgs()[0] : "", 80, 80);
            }
        };

        doneAdapter = new QuickAdapter<CollectBean>(mContext, R.layout.item_baoliao_done) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CollectBean item) {

                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_comment_count, String.valueOf(item.getTotal()) + "人评论");
                helper.setText(R.id.tv_colect_count, String.valueOf(item.getAttentiontotal()) + "人关注");
                helper.setText(R.id.tv_type, item.getSortText());
                // Values of getAssess other than 0 and 1 set neither the status text nor its
                // colour.
                if (item.getAssess() == 0) {
                    helper.setText(R.id.tv_status, "待评价");
                    helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.colorRed));
                } else if (item.getAssess() == 1) {
                    helper.setText(R.id.tv_status, "已评价");
                    helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.colorBlackText));
                }
                helper.setImageUrl(R.id.iv_content, item.getImgs() != null && item.getImgs().length > 0 ? item.getImgs()[0] : "", 80, 80);

                helper.setOnClickListener(R.id.ry_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports that still need an assessment open MineToCommentActivity with
                        // request code 1, so that onActivityResult reloads the list once it
                        // returns. Other reports open the detail screen instead. The row's
                        // position is read when the click happens, not when the row is bound.
                        if (item.getAssess() == 0) {
                            startActivityForResult(new Intent(mContext, MineToCommentActivity.class).putExtra("id", doneAdapter.getItem(helper.getPosition()).getId()), 1);
                        } else {
                            startActivity(new Intent(mContext, BaoLiaoDetailActivity.class).putExtra("position", helper.getPosition())
                                    .putExtra("data", doneAdapter.getItem(helper.getPosition()))
                                    .putExtra("type", 0));
                        }
                    }
                });
            }
        };
        lm_listview.setDrawingCacheEnabled(true);
        // The keep tab shows first. doneAdapter is attached only when rb_done is checked.
        lm_listview.setAdapter(keepAdapter);
        // The header draws the given string as its pull animation. It is set as the header view
        // and also added as a UI handler, so that it gets the pull progress.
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
                // Resets only the tab that is showing to page 1, so the success handler clears
                // that adapter before it adds the new items.
                initData();
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Allows a pull only when the content cannot scroll up any further, that is, when
                // the list is at its top.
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

        // Checking rb_keep right after this listener is registered fires it when rb_keep is not
        // already checked. That is how the keep list's first page gets requested.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_keep:
                        lm_listview.setAdapter(keepAdapter);
                        LOAD_FLAG = 0;
                        // A tab that already holds items keeps them when it comes back into view.
                        // Only an empty adapter triggers a load from page 1.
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
                    default:
                        break;
                }
                // Both tabs share one list view, so its load-all footer state must be put back to
                // the value for the tab now shown.
                lm_listview.setLoadAll(isLoadAll[LOAD_FLAG]);
            }
        });
        ((RadioButton) (rg_parent.findViewById(R.id.rb_keep))).setChecked(true);

        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        //ListView的条目点击事件
        lm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                if (LOAD_FLAG == 0) {
                    // A position equal to the item count lies past the last item, for example on a
                    // footer row. It is ignored so that it never reaches getItem.
                    if (position != keepAdapter.getCount())
                        startActivity(new Intent(mContext, BaoLiaoDetailActivity.class)
                                .putExtra("position", position)
                                .putExtra("data", keepAdapter.getItem(position))
                                .putExtra("type", 0));
                } else {
                    if (position != doneAdapter.getCount())
                        startActivity(new Intent(mContext, BaoLiaoDetailActivity.class)
                                .putExtra("position", position)
                                .putExtra("data", doneAdapter.getItem(position))
                                .putExtra("type", 0));
                }

            }
        });
        lm_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled result changes nothing. Any other result for request code 1 reloads the tab
        // that is showing from page 1.
        if (resultCode == RESULT_CANCELED) {

        } else {
            if (requestCode == 1) {
                initData();
                loadData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops both the load-more and the pull-to-refresh indicators. Every callback in loadData
     * calls it, so neither indicator stays running after a response.
     */
    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Only the active tab's counters are reset. Its adapter keeps its old items until a page-1
        // response clears them.
        pno[LOAD_FLAG] = 1;
        isLoadAll[LOAD_FLAG] = false;
    }

    /**
     * 从服务端拉取数据
     */
    private void loadData() {
        // Once a tab is fully loaded, no request is made and no loading dialog is shown.
        if (!isLoadAll[LOAD_FLAG]) {
            HashMap<String, String> map = new HashMap<>();
            map.put("apptoken", getUserToken());
            map.put("currentPage", String.valueOf(pno[LOAD_FLAG]));
            map.put("showCount", String.valueOf(Constans.PAGE_COUNT));
            map.put("flag", String.valueOf(LOAD_FLAG));

            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_LIST_MINE, map);
            // The dialog cannot be cancelled. Each of the three callbacks dismisses it.
            showLoadingDialog("加载中", false);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(final String errorMsg) {
                    dissLoadingDialog();
                    onLoadComplete();
                    lm_listview.setLoadMoreViewTextError(errorMsg);
                }

                @Override
                public void onSuccess(final JSONObject result) {
                    dissLoadingDialog();
                    onLoadComplete();
                    Gson gson = new Gson();
                    CollectResponse response = gson.fromJson(result.toString(), CollectResponse.class);
                    datas = response.getPd();
                    lm_listview.updateLoadMoreViewText(datas);
                    // A page shorter than PAGE_COUNT means the server has no more. With a page
                    // size of 10, a response of 7 items marks the tab as fully loaded.
                    isLoadAll[LOAD_FLAG] = datas.size() < Constans.PAGE_COUNT;
                    // A page-1 response replaces the list instead of adding to it, so a refresh
                    // does not duplicate rows.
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

                    // The page number advances only on success, so a failed or errored request is
                    // retried on the same page next time.
                    pno[LOAD_FLAG]++;
                }

                @Override
                public void onFailure(final String failMsg) {
                    lm_listview.setLoadMoreViewTextError(failMsg);
                    dissLoadingDialog();
                    onLoadComplete();
                }
            });
            netRequest.request();
        }
    }

    /**
     * Only calls the base class. This activity saves and restores no state across pause and
     * resume.
     */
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
