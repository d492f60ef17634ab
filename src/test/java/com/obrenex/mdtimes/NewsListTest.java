/*
 * Checks the first tab's news list. It covers the first page's rows, pictures and footer, paging
 * by tapping the footer, pull-to-refresh, how a failed fetch is shown and retried, and opening a
 * story from a row. Before each test the home screen is built and its first-tab fragment is kept.
 * The helpers build a row view, read or tap the footer, and drive a pull with raw touch events.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenex.mdtimes.model.News;

import org.junit.Before;
import org.junit.Test;

public class NewsListTest extends StubbedApp {
    private MainActivity home;
    private NewsListFragment latest;

    @Before
    public void openHome() {
        home = home();
        latest = tab(home, 0);
    }

    /**
     * Builds a fresh row view for the position instead of reading the list's children, so rows off
     * screen can be checked too.
     */
    private View row(int position) {
        return latest.getListAdapter().getView(position, null, latest.getListView());
    }

    private String footer() {
        return ((TextView) latest.getView().findViewById(R.id.loadMore)).getText().toString();
    }

    private void tapFooter() {
        ((View) latest.getView().findViewById(R.id.loadMore).getParent()).performClick();
        idle();
    }

    private void pullDown() {
        View list = latest.getView().findViewById(R.id.ptrlist);
        // All events share one down time and step the event time by 1 ms each, so they form one
        // continuous gesture.
        long now = SystemClock.uptimeMillis();
        // Down, past the touch slop, a short pull, a pull longer than the header, release.
        float[] ys = {10, 40, 60, 800, 800};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP and the rest are MOVE. At x = 50 the finger
            // travels from y 10 to y 800.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, 50, ys[i], 0));
        }
        idle();
    }

    @Test
    public void firstPageShowsDecodedRowsWithImagesOrTheLogo() {
        // A first page is ten rows. With data in place the progress view must be gone and the
        // footer must offer to load more.
        assertEquals(10, latest.getListAdapter().getCount());
        assertEquals(View.GONE, latest.getView().findViewById(R.id.showlist_progress).getVisibility());
        assertEquals(home.getString(R.string.load_more_text), footer());

        // Row 2 must hide its title. Row 3's text is compared as plain characters, with the
        // ampersand and the em dash included.
        assertEquals(View.GONE, row(2).findViewById(R.id.title).getVisibility());
        View coach = row(3);
        assertEquals("Coach & captain sign new deals", ((TextView) coach.findViewById(R.id.title)).getText().toString());
        assertEquals("Both stay for two more seasons \u2014 the club confirms.",
                ((TextView) coach.findViewById(R.id.description)).getText().toString());

        // Row 1 must show the biglogo drawable where a picture would go.
        ImageView logo = (ImageView) row(1).findViewById(R.id.news_image);
        assertEquals(R.drawable.biglogo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        ImageView image = (ImageView) row(0).findViewById(R.id.news_image);
        // The idle delivers the image fetch that was started when row 0 was bound.
        idle();
        // The feed names the image "=s100"; the row asks for "=s200", 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void footerTapAppendsTheNextPageOnlyAfterAFullPage() {
        // The first tap must add page 2's nine items, giving 19 rows, and the footer then shows
        // that count. Because 9 is less than a full page of 10, a second tap must fetch nothing.
        tapFooter();
        assertEquals(19, latest.getListAdapter().getCount());
        assertEquals(home.getString(R.string.loadmore_footer, 19), footer());
        tapFooter();
        assertEquals(19, latest.getListAdapter().getCount());
    }

    @Test
    public void pullToRefreshReplacesTheRowsWithTheFirstPage() {
        tapFooter();
        // The pull must bring the list back from 19 rows to page 1's ten, starting again with the
        // first story.
        pullDown();
        assertEquals(10, latest.getListAdapter().getCount());
        assertEquals("Home side wins the derby", ((News) latest.getListAdapter().getItem(0)).title);
    }

    @Test
    public void failedFetchSaysNoResultKeepsTheRowsAndIsAskedForAgain() {
        // Port 1 refuses connections, so the tap fails. The footer must then say there is no
        // result while the ten rows stay.
        setBackendAddress("http://127.0.0.1:1");
        tapFooter();
        assertEquals(home.getString(R.string.noresult), footer());
        assertEquals(10, latest.getListAdapter().getCount());
        // With the address restored, the same tap must fetch page 2, so a failed page is asked for
        // again rather than skipped.
        setBackendAddress(backend.url());
        tapFooter();
        assertEquals(19, latest.getListAdapter().getCount());

        setBackendAddress("http://127.0.0.1:1");
        // A failing refresh must keep all 19 rows and must not leave the list marked as
        // refreshing.
        pullDown();
        assertEquals(19, latest.getListAdapter().getCount());
        assertFalse(((PullToRefreshBase<?>) latest.getView().findViewById(R.id.ptrlist)).isRefreshing());
    }

    @Test
    public void tappingARowBelowTheHeaderOpensItsStory() {
        // Position 1 is the first story, since the header holds position 0. Its address and title
        // must reach NewsDetailActivity.
        latest.getListView().performItemClick(null, 1, 0);
        NewsDetailActivity story = next(home, NewsDetailActivity.class);
        assertEquals("http://news.example/1", story.getStoryUrl());
        assertEquals("Home side wins the derby", story.getStoryTitle());
    }
}
