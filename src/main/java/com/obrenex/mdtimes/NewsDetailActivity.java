/*
 * Shows one story's web page in a WebView. start packs the story's address and title into the
 * launching Intent, and onCreate and the two getters read them back from it.
 */
package com.obrenex.mdtimes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Story page: shows the story's web page. Its action bar image is the share button.
 */
public class NewsDetailActivity extends SherlockActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * The extras travel only in this Intent, so the getters return the same values when the
     * activity is rebuilt from it.
     */
    public static void start(Activity act, String url, String title) {
        Intent i = new Intent(act, NewsDetailActivity.class);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_TITLE, title);
        act.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ActivityUtils.buildActionBar(this);

        WebView story = (WebView) findViewById(R.id.story);
        story.loadUrl(getStoryUrl());
    }

    /**
     * The title is only carried here, not shown; HomeTest expects an empty string for a banner
     * page.
     */
    public String getStoryTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    public String getStoryUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
