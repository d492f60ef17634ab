/*
 * Base class for the app tests. Before each test it starts a local backend, saves its address
 * where ServiceClient reads it, and swaps the AsyncTask executor; after each test it stops the
 * backend. Its static helpers idle the main looper, build the home screen, follow the last started
 * activity, find a tab's fragment and reach the action-bar image.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.NewsBackend;

/**
 * Runs the app against the stubs/ backend, set as the backend address. AsyncTasks run inline, so
 * idling the main looper delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedApp {
    protected NewsBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new NewsBackend();
        setBackendAddress(backend.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void setBackendAddress(String url) {
        // commit stores the value before returning, so the next client that is created reads the
        // new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServiceClient.BASEURL, url).commit();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper. Delayed ones, such as the headline
        // timer, need ShadowLooper.idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity home() {
        // The idle delivers the loads that the activity started during setup.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Starts the activity that from last asked for, which must be of the given type.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call to next needs its
        // own start. With no start it returns null and the test fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static NewsListFragment tab(MainActivity home, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // lookup works only while the pager uses that adapter.
        return (NewsListFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static View actionBarImage(Activity activity) {
        // Searches the whole window decor because the image lives in the action bar, outside the
        // content view.
        return activity.getWindow().getDecorView().findViewById(R.id.searchimg);
    }
}
