/*
 * ViewPager that loops and can auto-advance. setAdapter wraps the given adapter in LoopAdapter,
 * which adds one extra page at each end showing the opposite end's real page, and starts at
 * position 1. When scrolling settles on an extra page, a page-change listener jumps without
 * animation to the matching real page, so swiping past either end continues around the loop.
 * startAutoScroll and stopAutoScroll post and cancel a main-thread task that advances one page
 * every INTERVAL milliseconds.
 */
package com.pritarix.citizens.ui.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环自动轮播的ViewPager：n页时内部为n+2页（0为最后一页，n+1为第一页），从1开始
 */
public class AutoLoopViewPager extends ViewPager {
    /**
     * Delay in milliseconds between automatic advances.
     */
    private static final long INTERVAL = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter == null) {
                // Returning here skips the repost below, so the cycle stops until startAutoScroll
                // is called again.
                return;
            }
            // A count above 3 means at least two real pages (n + 2 > 3). With one page the task
            // only reschedules itself.
            if (adapter.getCount() > 3) {
                int item = getCurrentItem();
                // Example with 3 real pages (positions 0 to 4): at 4 it first jumps to 1, then
                // animates to 2.
                if (item >= adapter.getCount() - 1) {
                    // 上次滑动未停稳在补充页时先跳回真实页
                    item = 1;
                    setCurrentItem(item, false);
                }
                setCurrentItem(item + 1, true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 停在首尾的补充页时，无动画跳到对应的真实页
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                PagerAdapter adapter = getAdapter();
                if (state != SCROLL_STATE_IDLE || adapter == null || adapter.getCount() == 0) {
                    return;
                }
                // Example with 3 real pages, so last = 4: settling on 0 jumps to 3, the last real
                // page, and settling on 4 jumps to 1, the first.
                int last = adapter.getCount() - 1;
                if (getCurrentItem() == 0) {
                    setCurrentItem(last - 1, false);
                } else if (getCurrentItem() == last) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter is passed through unwrapped. An empty adapter is wrapped but reports
        // count 0, so no start item is set.
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(1, false);
        }
    }

    public void startAutoScroll() {
        // Removing first keeps at most one pending task, so repeated calls do not speed up the
        // rotation.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }

    // 循环位置对应的真实页（n为真实页数）
    static int toReal(int position, int n) {
        // Adding n keeps the dividend non-negative at position 0. With n = 3: 0→2, 1→0, 2→1, 3→2,
        // 4→0.
        return (position - 1 + n) % n;
    }

    // 把循环位置映射到真实适配器
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mReal;

        LoopAdapter(PagerAdapter real) {
            mReal = real;
        }

        @Override
        public int getCount() {
            int n = mReal.getCount();
            // An empty real adapter stays empty instead of showing two extra pages.
            return n == 0 ? 0 : n + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mReal.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // End pages map onto real positions that are already in use (position n + 1 and
            // position 1 both map to 0). The real adapter therefore gets the same position twice
            // and must build a new view on each call.
            return mReal.instantiateItem(container, toReal(position, mReal.getCount()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mReal.destroyItem(container, toReal(position, mReal.getCount()), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mReal.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mReal.finishUpdate(container);
        }
    }
}
