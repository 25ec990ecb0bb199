/*
 * ListView with a footer row that drives paging: reaching the bottom during a scroll, or tapping
 * the footer, calls the registered OnLoadMoreListener. Two flags gate this. isLoading is set when
 * a load starts and is cleared only by onLoadMoreComplete. isLoadAll is set once a page arrives
 * shorter than Constans.PAGE_COUNT. The page's own scroll listener is stored and forwarded,
 * because the list itself stays installed as the real scroll listener.
 */
package com.pritarix.citizens.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;

import java.util.List;

/**
 * 带"加载更多"底部栏的ListView：滑到底部或点击底部栏时加载下一页
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private TextView tv_footer;
    private ProgressBar pb_footer;
    private OnLoadMoreListener mLoadMoreListener;
    private OnScrollListener mScrollListener;
    /**
     * Starts idle, so onScroll calls made during the first layout never load.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean isLoading;
    private boolean isLoadAll;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        tv_footer = (TextView) footer.findViewById(R.id.load_more_tv);
        pb_footer = (ProgressBar) footer.findViewById(R.id.load_more_pb);
        // 在构造中加入，切换setAdapter后仍保留
        addFooterView(footer);
        // Registered through super, because the override below only stores the caller's listener
        // and would not install this one.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    // 页面的滚动监听放在自己的监听之后转发
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The listener is stored rather than installed. Each event reaches it after this list's
        // own handling.
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 仅在用户滑动时判断是否到底，避免首次布局就触发
        if (mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: 10 items plus the footer give totalItemCount 11. With first 5 and 6
            // visible, 5 + 6 = 11 reaches the end and loads. The visibleItemCount > 0 check skips
            // passes before any row is laid out.
            loadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // 底部栏是最后一行
        if (position == getCount() - 1) {
            // The guard in loadMore drops repeated taps while a load is running or after the last
            // page.
            loadMore();
        }
        return super.performItemClick(view, position, id);
    }

    private void loadMore() {
        // Ignored while a page is loading, after the last page, or with no listener, so each
        // trigger starts at most one load.
        if (isLoading || isLoadAll || mLoadMoreListener == null) {
            return;
        }
        // isLoading is set before the listener runs, so scroll events that arrive during the load
        // hit the guard above.
        setLoadingMoreData();
        mLoadMoreListener.onLoadMore();
    }

    /**
     * Public so a host can show the loading footer for a load it starts itself. It also sets
     * isLoading, which blocks loadMore until onLoadMoreComplete.
     */
    public void setLoadingMoreData() {
        isLoading = true;
        pb_footer.setVisibility(View.VISIBLE);
        tv_footer.setText(R.string.loadmore_loading);
    }

    public void onLoadMoreComplete() {
        // Only hides the spinner. The footer text stays until updateLoadMoreViewText, setLoadAll
        // or setLoadMoreViewTextError changes it.
        isLoading = false;
        pb_footer.setVisibility(View.GONE);
    }

    // 返回的数据不足一页即为最后一页
    public void updateLoadMoreViewText(List<?> data) {
        // A page of exactly PAGE_COUNT items leaves paging open, while one item fewer ends it. A
        // null list also counts as the end.
        isLoadAll = data == null || data.size() < Constans.PAGE_COUNT;
        pb_footer.setVisibility(View.GONE);
        tv_footer.setText(isLoadAll ? R.string.loadmore_end : R.string.loadmore_more);
    }

    // 几个列表共用本ListView时，切换列表后恢复该列表是否已加载全部
    public void setLoadAll(boolean loadAll) {
        isLoadAll = loadAll;
        tv_footer.setText(loadAll ? R.string.loadmore_end : R.string.loadmore_more);
    }

    /**
     * Neither flag changes here, so paging resumes only once the host also calls
     * onLoadMoreComplete.
     */
    public void setLoadMoreViewTextError(String error) {
        pb_footer.setVisibility(View.GONE);
        tv_footer.setText(error);
    }
}
