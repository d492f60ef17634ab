/*
 * Checks search. A query typed in SearchActivity must list only the matching stories, and a new
 * query must replace the previous results. An empty result must still keep its footer consistent,
 * and the results must survive recreating the activity.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrenex.mdtimes.model.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends StubbedApp {

    /**
     * Fires the search IME action on the field as a keyboard would, then idles so the fetch lands.
     * It returns whatever fragment now fills search_results.
     */
    private static NewsListFragment search(SearchActivity activity, String query) {
        EditText field = (EditText) activity.findViewById(R.id.search_query);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return (NewsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_results);
    }

    @Test
    public void queryShowsOnlyMatchingItemsAndANewQueryReplacesThem() {
        MainActivity home = home();
        // SearchActivity is reached through the home screen's action-bar image, as a user would
        // reach it.
        actionBarImage(home).performClick();
        SearchActivity activity = next(home, SearchActivity.class);

        ListAdapter results = search(activity, "election").getListAdapter();
        // Three stories are expected, and each lowercased title must contain the query.
        assertEquals(3, results.getCount());
        for (int i = 0; i < results.getCount(); i++) {
            assertTrue(((News) results.getItem(i)).title.toLowerCase().contains("election"));
        }

        // No match: zero is no full page, so the footer gives the count and a tap fetches nothing.
        NewsListFragment none = search(activity, "zzz");
        assertEquals(0, none.getListAdapter().getCount());
        TextView footer = (TextView) none.getView().findViewById(R.id.loadMore);
        ((View) footer.getParent()).performClick();
        idle();
        // With 0 rows the footer must show loadmore_footer for 0, and the tap must leave the list
        // empty.
        assertEquals(activity.getString(R.string.loadmore_footer, 0), footer.getText().toString());
        assertEquals(0, none.getListAdapter().getCount());
    }

    @Test
    public void searchIsKeptWhenTheScreenIsRecreated() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search(controller.get(), "election");
        // recreate destroys and rebuilds the activity. After idling, the rebuilt results fragment
        // must hold the same three stories.
        controller.recreate();
        idle();
        NewsListFragment results = (NewsListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.search_results);
        assertEquals(3, results.getListAdapter().getCount());
    }
}
