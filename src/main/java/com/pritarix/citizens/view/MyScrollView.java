/*
 * Checks every scroll change against the first child's height and calls loadMore once each time
 * the bottom edge comes into view.
 */
package com.pritarix.citizens.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.pritarix.citizens.ui.BaoLiaoDetailActivity;

/**
 * 滑到底部时回调loadMore()的ScrollView
 */
public class MyScrollView extends ScrollView {
    private BaoLiaoDetailActivity.loadMoreLisenter mCallBack;
    private boolean isAtBottom;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(BaoLiaoDetailActivity.loadMoreLisenter callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // Example: child 2000 px, view 800 px, scroll 1200 reaches the bottom; with no child it
        // never counts as bottom.
        boolean bottom = child != null && t + getHeight() >= child.getMeasuredHeight();
        // 每次滑到底部只回调一次
        if (bottom && !isAtBottom && mCallBack != null) {
            mCallBack.loadMore();
        }
        // Storing the state each time re-arms the callback once the user scrolls back up.
        isAtBottom = bottom;
    }
}
