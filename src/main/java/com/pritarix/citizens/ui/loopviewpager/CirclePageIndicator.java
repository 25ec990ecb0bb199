/*
 * Dot indicator for a pager wrapped by AutoLoopViewPager. It draws one dot per real page and uses
 * the fill paint for the current one. The real page count is the pager's adapter count minus the
 * two extra end pages, and positions are converted with AutoLoopViewPager.toReal. It listens to
 * the pager, updates mCurrentPage on selection and redraws, and forwards every event to an
 * optional listener.
 */
package com.pritarix.citizens.ui.loopviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每个真实页一个圆点，当前页为实心白点
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp in pixels. For example, density 2 gives 6 px.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    // 真实页数（AutoLoopViewPager 去掉首尾两个补充页）
    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        // Clamped at 0 so an empty adapter (count 0) yields no dots instead of -2.
        return Math.max(mViewPager.getAdapter().getCount() - 2, 0);
    }

    private int toPage(int position) {
        int n = getPageCount();
        // Avoids the modulo by zero inside toReal when there are no pages.
        if (n == 0) {
            return 0;
        }
        return AutoLoopViewPager.toReal(position, n);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // setViewPager must run before setCurrentItem, which dereferences mViewPager.
        mViewPager = view;
        view.addOnPageChangeListener(this);
        mCurrentPage = toPage(view.getCurrentItem());
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // item is a real page index, and +1 turns it into the looping position (real page 0 is
        // position 1).
        mViewPager.setCurrentItem(item + 1);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = toPage(position);
        invalidate();
        if (mListener != null) {
            // The listener receives the raw looping position, not the real page index.
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = getPageCount();
        // Width fits n diameters plus n - 1 gaps of one radius, plus 1 to offset the int
        // truncation. Example: 3 dots at 6 px gives 36 + 12 + 1 = 49 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * mRadius + Math.max(n - 1, 0) * mRadius + 1);
        // One diameter plus vertical padding, with the same +1.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = getPageCount();
        if (n == 0) {
            return;
        }
        // 圆点间距为一个半径，整体居中
        float step = 3 * mRadius;
        int left = getPaddingLeft();
        float total = n * step - mRadius;
        // First dot centre: left padding, plus half the leftover width, plus one radius. Example:
        // width 100, no padding, 3 dots of radius 6 gives step 18 and total 48. So x = 26 + 6 =
        // 32, with centres at 32, 50 and 68.
        float x = left + (getWidth() - left - getPaddingRight() - total) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
