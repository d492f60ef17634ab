/*
 * Builds the custom action bar shared by the app's screens and runs the share flow for a news
 * story. Each buildActionBar overload takes the support action bar from one kind of Sherlock
 * activity and passes it to abhelper. abhelper inflates the bar layout and gives its one image
 * button a role based on the activity type: search on MainActivity, share on NewsDetailActivity,
 * and hidden on any other screen. The share handler reads the story title and URL from the
 * NewsDetailActivity and opens a chooser in which every plain-text send target gets its own
 * prepared intent.
 */
package com.obrenex.mdtimes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {
    public static Bitmap scaled = null;

    public static void buildActionBar(final SherlockActivity act) {
        abhelper(act, act.getSupportActionBar());
    }

    public static void buildActionBar(final SherlockFragmentActivity act) {
        abhelper(act, act.getSupportActionBar());
    }

    public static void buildActionBar(final SherlockPreferenceActivity act) {
        abhelper(act, act.getSupportActionBar());
    }

    /**
     * Shared body of the three overloads. act is used only to get the inflater and to choose the
     * button's role, so any Activity type works here.
     */
    private static void abhelper(final Activity act, final ActionBar actionBar) {
        final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.actionbar, null);
        ImageView search = (ImageView) v.findViewById(R.id.searchimg);

        // The instanceof checks choose the button's role. An activity that matches neither gets no
        // click handler, and its image is hidden.
        if (act instanceof MainActivity) {
            search.setImageResource(R.drawable.search);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity.start(act);
                }
            });
        } else if (act instanceof NewsDetailActivity) {
            final NewsDetailActivity ndAct = (NewsDetailActivity) act;
            search.setImageResource(android.R.drawable.ic_menu_share);
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onShareClick(ndAct, v);
                }

            });
        } else {
            search.setVisibility(View.GONE);
        }

        // The custom view is given the full width and height of the bar.
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM alone replaces every other display flag, so only the custom
        // view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Builds one chooser for the story. The main intent carries HTML text, and an extra
     * LabeledIntent is added for each app that accepts plain-text ACTION_SEND. The target list
     * comes from the separate text/plain sendIntent, not from emailIntent.
     */
    public static void onShareClick(NewsDetailActivity act, View v) {
        // The body is the title in bold, two line breaks, and then the URL as a link whose visible
        // text is the URL itself.
        Spanned s = Html.fromHtml("<b>" + act.getStoryTitle() + "</b><br><br><a href='" + act.getStoryUrl() + "'>" + act.getStoryUrl() + "</a>");

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, s);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, act.getStoryTitle());

        emailIntent.setType("text/html");


        PackageManager pm = act.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, "Share to ...");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each target in a LabeledIntent with its label and icon
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package whose name contains android.email is not listed on its own. Instead
            // emailIntent, the chooser's main intent, is pinned to that package, so that app gets
            // the HTML body and the subject.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else {
                Intent targetIntent = new Intent();
                targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                // Packages whose name contains android.gm get the same HTML body and subject as
                // emailIntent. Every other app gets plain text: the title, a spaced dash, then the
                // URL.
                if (packageName.contains("android.gm")) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, s);
                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, act.getStoryTitle());
                    targetIntent.setType("text/html");
                } else {
                    targetIntent.setType("text/plain");
                    targetIntent.putExtra(Intent.EXTRA_TEXT, act.getStoryTitle() + " - " + act.getStoryUrl());
                }
                // The label and icon come from the resolved activity, so the chooser lists each
                // app under its own name and icon.
                intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // If no app qualifies, the array is empty and the chooser offers only the main intent's
        // targets.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        act.startActivity(openInChooser);
    }


}
