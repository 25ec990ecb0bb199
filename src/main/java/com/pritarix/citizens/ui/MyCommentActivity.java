/*
 * Lists the signed-in user's comments in one paged list, with pull-to-refresh and load-more, and
 * lets the user delete a comment by its row. The paging works the same way: pno and isLoadAll
 * track the next page and the end of data, initData resets them, and loadData adds each page to
 * commentAdapter, replacing the list on page 1. The first page is requested at the end of
 * initController. Deletion goes from a row's tv_del click through delCallBack to delData, and the
 * row is removed only after the server reports success.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.CommentBean;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.quickadapter.BaseAdapterHelper;
import com.pritarix.citizens.quickadapter.QuickAdapter;
import com.pritarix.citizens.response.CaseCommetResponse;
import com.pritarix.citizens.ui.loadmore.LoadMoreListView;
import com.pritarix.citizens.util.DateUtils;
import com.pritarix.citizens.util.DeviceUtil;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.SharedPrefusUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 问题描述：我的评论
 */
public class MyCommentActivity extends BaseActivity {

    private Context mContext;
    private HeaderLayout mTitleBar;
    QuickAdapter<CommentBean> commentAdapter;
    private LoadMoreListView lm_listview;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Holds the next page to request. It begins at 1 and goes up by one after each successful
     * load.
     */
    private int pno = 1;
    /**
     * Turns true when a page returns fewer than PAGE_COUNT items. loadData then stops sending
     * requests until initData resets it.
     */
    private boolean isLoadAll;//是否已经加载全部
    //保存接口返回的数据
    private List<CommentBean> datas;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_mine_comment);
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
        mTitleBar.setTitleBar("我的评论", R.drawable.back_icon);

        commentAdapter = new QuickAdapter<CommentBean>(mContext, R.layout.item_comment) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CommentBean item) {
                // The comment's getCont value is shown inside double angle brackets as the title.
                helper.setText(R.id.tv_title, "来自<<" + item.getCont() + ">>");
                // The name and avatar come from the stored "USER" preferences, not from the bean,
                // so every row shows the same values.
                helper.setText(R.id.tv_name, SharedPrefusUtil.getValue(mContext, "USER", "name", ""));
                helper.setText(R.id.tv_comment, item.getContent());
                helper.setText(R.id.tv_date, DateUtils.converTime(item.getCrttm()));
                helper.setImageUrl(R.id.iv_bg, SharedPrefusUtil.getValue(mContext, "USER", "face", ""), true);
                helper.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (delCallBack != null) {
                            // The position is read when the click happens, and that is the index
                            // delData later uses to find the comment's id.
                            delCallBack.delComment(helper.getPosition());
                        }
                    }
                });
            }
        };
        lm_listview.setDrawingCacheEnabled(true);
        lm_listview.setAdapter(commentAdapter);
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
                // Resets to page 1 so the success handler clears the list before it adds the fresh
                // page.
                initData();
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Allows a pull only when the list cannot scroll up any further.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Requests the first page as soon as the adapter and the refresh header are set up.
        loadData();
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        lm_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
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

    /**
     * Ends both the footer loading state and the pull-to-refresh animation. All three callbacks in
     * loadData call it.
     */
    private void onLoadComplete() {
        lm_listview.onLoadMoreComplete();
        mPtrFrame.refreshComplete();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        pno = 1;
        isLoadAll = false;
    }

    /**
     * 从服务端拉取数据
     */
    private void loadData() {
        // Once everything has loaded, a load-more call sends nothing.
        if (!isLoadAll) {
            HashMap<String, String> map = new HashMap<>();
            map.put("apptoken", getUserToken());
            map.put("currentPage", String.valueOf(pno));
            map.put("showCount", String.valueOf(Constans.PAGE_COUNT));

            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_COMMENT_LIST_MINE, map);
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
                    CaseCommetResponse response = gson.fromJson(result.toString(), CaseCommetResponse.class);
                    datas = response.getPd();
                    lm_listview.updateLoadMoreViewText(datas);
                    // A page shorter than PAGE_COUNT marks the end. With a page size of 10, a
                    // response of 10 items leaves more to load.
                    isLoadAll = datas.size() < Constans.PAGE_COUNT;
                    // Page 1 replaces the current rows, which keeps a refresh from adding
                    // duplicates.
                    if (pno == 1) {
                        commentAdapter.clear();
                    }
                    commentAdapter.addAll(datas);
                    // Advances only after a successful response, so a failed page is requested
                    // again on the next load.
                    pno++;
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
     * Sends the id of the comment at the given position. On success it removes that same index
     * from the adapter. On an error the message goes to the list footer, and on a failure it is
     * shown as a toast. In both of those cases the list is left unchanged.
     */
    private void delData(final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        map.put("id", commentAdapter.getItem(position).getId());
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_COMMENT_DEL, map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(final String errorMsg) {
                lm_listview.setLoadMoreViewTextError(errorMsg);
            }

            @Override
            public void onSuccess(final JSONObject result) {
                // The row is removed only after the server confirms, so the list keeps showing the
                // comment when the delete does not go through.
                commentAdapter.remove(position);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final String failMsg) {
                showToast(failMsg);
            }
        });
        netRequest.request();
    }

    /**
     * Routes the delete clicks from each row to delData. It is set when the activity is
     * constructed, so it is already in place before any row can be clicked.
     */
    DelCallBack delCallBack = new DelCallBack() {
        @Override
        public void delComment(final int position) {
            delData(position);
        }
    };

    /**
     * Lets the adapter's row click ask the activity to delete the comment at a given list
     * position.
     */
    public interface DelCallBack {
        public void delComment(final int position);
    }
}
