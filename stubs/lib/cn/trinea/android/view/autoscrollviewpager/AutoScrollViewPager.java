/*
 * Stand-in for cn.trinea's AutoScrollViewPager, which no registry serves: a ViewPager that,
 * between startAutoScroll and stopAutoScroll, moves to the next page every interval, from the
 * last page back to the first.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
    private long interval;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }
}
