/*
 * Checks NewsDetailActivity. start must open the given address in the WebView and keep the title.
 * Sharing must default to an HTML mail and add a labelled entry for each other app that handles
 * plain text.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.webkit.WebView;

import org.junit.Test;

public class StoryTest extends StubbedApp {
    private static final String URL = "http://news.example/1";
    private static final String TITLE = "Home side wins the derby";

    /**
     * Launches through start from a home screen, then builds the activity from the intent it asked
     * for.
     */
    private NewsDetailActivity story() {
        MainActivity home = home();
        NewsDetailActivity.start(home, URL, TITLE);
        return next(home, NewsDetailActivity.class);
    }

    @Test
    public void startShowsTheStoryPage() {
        NewsDetailActivity story = story();
        assertEquals(URL, shadowOf((WebView) story.findViewById(R.id.story)).getLastLoadedUrl());
        assertEquals(TITLE, story.getStoryTitle());
    }

    @Test
    public void shareDefaultsToHtmlMailAndLabelsEachPlainTextApp() {
        NewsDetailActivity story = story();
        // Registers three apps for plain-text ACTION_SEND with Robolectric's package manager, so
        // the share code finds them.
        Intent plainText = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String app : new String[]{"com.google.android.gm", "com.android.email", "org.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Send";
            info.nonLocalizedLabel = app;
            shadowOf(story.getPackageManager()).addResolveInfoForIntent(plainText, info);
        }

        // The action-bar image acts as the share button here. The started intent is a chooser that
        // wraps the default intent.
        actionBarImage(story).performClick();
        Intent chooser = shadowOf(story).getNextStartedActivity();
        // The default entry must target the email app with type text/html and the title as
        // subject.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", email.getType());
        assertEquals("com.android.email", email.getPackage());
        assertEquals(TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Of the three apps, the email one is the default, so two initial intents remain. The
        // first app gets the same HTML form, and the chat app gets plain text of the title, " - "
        // and the address.
        Parcelable[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, apps.length);
        LabeledIntent gmail = (LabeledIntent) apps[0];
        assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
        assertEquals("text/html", gmail.getType());
        assertEquals(TITLE, gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        LabeledIntent chat = (LabeledIntent) apps[1];
        assertEquals("org.example.chat", chat.getSourcePackage());
        assertEquals(TITLE + " - " + URL, chat.getStringExtra(Intent.EXTRA_TEXT));
    }
}
