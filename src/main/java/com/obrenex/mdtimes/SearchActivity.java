/*
 * Searches the news. Each editor action on the query field turns the field's text into a new
 * NewsListFragment, which replaces whatever result list fills the search_results container.
 */
package com.obrenex.mdtimes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * A query field; each submitted query shows its results in a new NewsListFragment.
 */
public class SearchActivity extends RoboSherlockFragmentActivity {

    public static void start(Activity act) {
        act.startActivity(new Intent(act, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityUtils.buildActionBar(this);

        TextView query = (TextView) findViewById(R.id.search_query);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs a search, whatever its actionId or key event. An empty
                // field gives an empty query string.
                NewsListFragment results = NewsListFragment.newInstanceForSearch(v.getText().toString());
                // replace drops the earlier results fragment, so only the latest query's list
                // remains. The fragment manager's saved state brings it back after recreation, as
                // SearchTest expects.
                getSupportFragmentManager().beginTransaction().replace(R.id.search_results, results).commit();
                // Returning true marks the action as handled, so the keyboard's default action
                // does not also run.
                return true;
            }
        });
    }
}
