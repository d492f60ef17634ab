/*
 * Checks MainActivity's home screen against the local backend. It covers the category tabs and
 * their lists, the headline slides' content, title placement and timed advance, and the banner. It
 * also covers what happens with no banners or no backend, and the menu entries and action-bar
 * image that open other screens. Each test builds the screen through StubbedApp, and it follows
 * taps by reading the next started activity.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class HomeTest extends StubbedApp {

    @Test
    public void eachTabListsItsCategory() {
        MainActivity home = home();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        // The tab count must equal the length of the tabsctype array, so tab i stands for category
        // ctypes[i]. Tab 2 is expected to read SPORTS.
        String[] ctypes = home.getResources().getStringArray(R.array.tabsctype);
        assertEquals(ctypes.length, tabs.getChildCount());
        assertEquals("SPORTS", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Clicking the third label must move the pager to page 2. That page's fragment must carry
        // ctypes[2] and the four items the backend has for that category.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        NewsListFragment sports = tab(home, 2);
        assertEquals(Integer.parseInt(ctypes[2]), sports.mCtype);
        assertEquals(4, sports.getListAdapter().getCount());
    }

    @Test
    public void headlineSlideShowsItsImageAndOpensItsStory() {
        MainActivity home = home();
        ViewPager slides = (ViewPager) home.findViewById(R.id.lvItems);
        assertEquals(3, slides.getAdapter().getCount());
        // This is read before any 3-second advance, so child 0 is still the first slide.
        View slide = slides.getChildAt(0);
        assertEquals("Election date is set for June", ((TextView) slide.findViewById(R.id.headline_title)).getText());
        ImageView image = (ImageView) slide.findViewById(R.id.headline_image);
        assertNotNull(image.getDrawable());

        // Tapping the slide image must start NewsDetailActivity with that headline's address and
        // title.
        image.performClick();
        NewsDetailActivity story = next(home, NewsDetailActivity.class);
        assertEquals("http://news.example/6", story.getStoryUrl());
        assertEquals("Election date is set for June", story.getStoryTitle());
    }

    @Test
    public void headlineTitleSitsByPositionAndImage() {
        MainActivity home = home();
        ViewPager slides = (ViewPager) home.findViewById(R.id.lvItems);
        MainActivity.HeadlineAdapter headlines = (MainActivity.HeadlineAdapter) slides.getAdapter();
        // Even with an image: bottom; odd with an image: top; no image: centred.
        int[] rules = {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_IN_PARENT};
        // Each of the first three slides must set its own rule and neither of the other two. For i
        // = 1, ALIGN_PARENT_TOP must be non-zero, and ALIGN_PARENT_BOTTOM plus CENTER_IN_PARENT
        // must sum to 0.
        for (int i = 0; i < rules.length; i++) {
            View title = headlines.getView(i, null, slides).findViewById(R.id.headline_title);
            int[] set = ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRules();
            assertNotEquals(0, set[rules[i]]);
            assertEquals(0, set[rules[(i + 1) % 3]] + set[rules[(i + 2) % 3]]);
        }
        // The first slide's view, with its image and white title, reused for the imageless third.
        View reused = headlines.getView(2, slides.getChildAt(0), slides);
        // The recycled view must lose the old image and must not keep the white title colour.
        assertNull(((ImageView) reused.findViewById(R.id.headline_image)).getDrawable());
        assertNotEquals(Color.WHITE, ((TextView) reused.findViewById(R.id.headline_title)).getCurrentTextColor());
    }

    @Test
    public void headlinesAdvanceEveryThreeSecondsOnlyWhileResumed() {
        // The activity is built directly rather than through home(), so the controller stays at
        // hand to pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager slides = (ViewPager) controller.get().findViewById(R.id.lvItems);
        idle();
        // Three seconds of main-looper time must move the pager from slide 0 to 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, slides.getCurrentItem());
        // While paused, two full periods pass and the pager must stay on slide 1. After resume,
        // one more period takes it to 2.
        controller.pause();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, slides.getCurrentItem());
        controller.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, slides.getCurrentItem());
    }

    @Test
    public void bannerShowsTheFirstImageAndOpensItsPageUntitled() {
        MainActivity home = home();
        ImageView banner = (ImageView) home.findViewById(R.id.banner_image);
        assertNotNull(banner.getDrawable());

        banner.performClick();
        NewsDetailActivity page = next(home, NewsDetailActivity.class);
        assertEquals("http://news.example/ad", page.getStoryUrl());
        // The banner page's title extra is expected to be the empty string, not null.
        assertEquals("", page.getStoryTitle());
    }

    @Test
    public void emptyBannerFeedOrNoBackendLeavesThemOut() {
        // The first banner entry is dropped from the served data before home() builds the screen,
        // so the banner must end up with no drawable.
        backend.data.getAsJsonArray("banners").remove(0);
        assertNull(((ImageView) home().findViewById(R.id.banner_image)).getDrawable());
        setBackendAddress("http://127.0.0.1:1");
        assertEquals(0, ((ViewPager) home().findViewById(R.id.lvItems)).getAdapter().getCount());
    }

    @Test
    public void menuEntriesAndSearchImageOpenTheirScreens() {
        MainActivity home = home();
        // next() takes each started intent off the queue, so every check sees only the screen
        // opened by the latest tap.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        next(home, SettingActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_searchcontent);
        next(home, SearchActivity.class);
        actionBarImage(home).performClick();
        next(home, SearchActivity.class);
    }
}
