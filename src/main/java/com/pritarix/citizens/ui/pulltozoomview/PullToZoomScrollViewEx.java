/*
 * Scrolling layout with a header that stretches on pull. The constructor builds a ScrollView
 * holding a vertical LinearLayout whose first child is a header frame, and content goes below that
 * frame. The frame holds the zoom view behind the header view. When the scroll is at the top and
 * the user drags down past the touch slop, this layout intercepts the gesture and grows the header
 * frame by half the drag, stretching the zoom view. Lifting or cancelling restores the
 * wrap-content height. Pulling only works once a zoom view is set.
 */
package com.pritarix.citizens.ui.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大头部的ScrollView：顶部为放大视图（背景）和头部视图，下面为内容视图
 */
public class PullToZoomScrollViewEx extends FrameLayout implements IPullToZoom<ScrollView> {
    private final ScrollView mRootView;
    private final LinearLayout mContentContainer;
    private final FrameLayout mHeaderContainer;
    /**
     * Minimum downward drag before a pull takes over the gesture.
     */
    private final int mTouchSlop;
    private View mHeaderView;
    private View mZoomView;
    private View mContentView;
    private boolean isZooming;
    private float mStartY;
    private int mHeaderHeight;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = new ScrollView(context);
        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        // The header frame is added first, so every content view added later sits below it.
        mContentContainer.addView(mHeaderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContentContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // Bottom gravity keeps the header view at the bottom edge as the frame grows.
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        // 放在头部视图之下，随头部高度拉伸
        mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) {
            mContentContainer.removeView(mContentView);
        }
        mContentView = contentView;
        // Any previous content view is removed first, so only one content view follows the header.
        mContentContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Baseline for measuring how far the finger has moved down.
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 已在顶部且向下拉时接管触摸
                if (mZoomView != null && mRootView.getScrollY() == 0 && ev.getY() - mStartY > mTouchSlop) {
                    // Intercepting takes the rest of the gesture away from the ScrollView.
                    // Resetting mStartY makes growth start from zero instead of jumping by the
                    // slop distance.
                    isZooming = true;
                    // Height at the start of the pull, which the stretch is added to.
                    mHeaderHeight = mHeaderContainer.getHeight();
                    mStartY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active pull the event is left unhandled.
        if (!isZooming) {
            return false;
        }
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the drag is applied, and negative drags are clamped to zero. Example: a
                // start height of 300 and a 200 px pull gives 400, and dragging back above the
                // start gives 300.
                lp.height = mHeaderHeight + (int) Math.max((ev.getY() - mStartY) / 2, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手恢复原高度
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                isZooming = false;
                break;
        }
        // Reassigning the params makes the new height take effect in the next layout.
        mHeaderContainer.setLayoutParams(lp);
        return true;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public ScrollView getPullRootView() {
        return mRootView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
        // 无自定义属性
    }

    @Override
    public boolean isHideHeader() {
        // Counts as hidden when no header is set or it is INVISIBLE or GONE.
        return mHeaderView == null || mHeaderView.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean isParallax() {
        return false;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return mZoomView != null;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }
}
