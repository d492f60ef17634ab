/*
 * Runs MainActivity once under Robolectric against a live local backend and reports what the home
 * screen shows. It waits for the loads, then prints the tab labels, headline titles, banner size,
 * first-tab rows and footer, and draws the window to a PNG. Unlike the StubbedApp tests, it keeps
 * the real AsyncTask executor, so results arrive at unknown times and it polls the main looper. It
 * asserts nothing.
 */
package com.obrenex.mdtimes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.NewsBackend;

/**
 * The README's start, not a test: the stubs/ backend on a free port of 127.0.0.1 becomes the
 * backend address, MainActivity starts as on a phone, and what the home screen shows is printed
 * and drawn to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsBackend backend = new NewsBackend();
        // This must come before buildActivity, so that the loads the activity starts during setup
        // go to this backend.
        StubbedApp.setBackendAddress(backend.url());
        System.out.println("backend: " + backend.url());
        // setup takes the activity through create, start, resume and visible, as a launch on a
        // phone does.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager slides = (ViewPager) home.findViewById(R.id.lvItems);
        MainActivity.HeadlineAdapter headlines = (MainActivity.HeadlineAdapter) slides.getAdapter();
        ImageView banner = (ImageView) home.findViewById(R.id.banner_image);

        // The feeds and images load on AsyncTask threads and come back through the main looper.
        for (int i = 0; i < 150 && (banner.getDrawable() == null || headlines.getCount() == 0
                || StubbedApp.tab(home, 0).getListAdapter().isEmpty()); i++) {
            // The loop polls up to 150 times at 100 ms each, about 15 seconds. It stops early once
            // the banner has a drawable, there is at least one headline and the first tab has
            // rows.
            Thread.sleep(100);
            StubbedApp.idle();
        }
        // Two more seconds of idling give loads still in flight, such as further images, time to
        // land before anything is printed or drawn.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            StubbedApp.idle();
        }

        // The indicator's first child holds one TextView per tab; the casts depend on that layout.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
        for (int i = 0; i < headlines.getCount(); i++) {
            // Slides are built fresh from the adapter, so every headline is printed whether or not
            // the pager currently has a page for it.
            View slide = headlines.getView(i, null, slides);
            System.out.println("headline: " + ((TextView) slide.findViewById(R.id.headline_title)).getText());
        }
        Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        System.out.println("banner: " + image.getWidth() + "x" + image.getHeight() + " image");
        NewsListFragment latest = StubbedApp.tab(home, 0);
        ListAdapter rows = latest.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, latest.getListView());
            TextView title = (TextView) row.findViewById(R.id.title);
            // A title that is not VISIBLE prints as (no title), while the description is always
            // printed.
            System.out.println("row: " + (title.getVisibility() == View.VISIBLE ? title.getText() : "(no title)")
                    + " | " + ((TextView) row.findViewById(R.id.description)).getText());
        }
        System.out.println("footer: " + ((TextView) latest.getView().findViewById(R.id.loadMore)).getText());

        View decor = home.getWindow().getDecorView();
        // The @Config qualifiers set a 400x760 dp screen at xhdpi, which is two pixels per dp. The
        // bitmap takes the decor's pixel size, so the action bar is included in the image.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The target folder must already exist. try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/home.png");
        // Stops the HTTP server so its port is released.
        backend.stop();
    }
}
