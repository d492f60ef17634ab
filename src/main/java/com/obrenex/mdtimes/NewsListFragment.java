/*
 * Shows one list of news, either for a category id or for a search query, with pull-to-refresh and
 * a tap-to-load-more footer. GetDataTask fetches pages of PAGESIZE items through BackendService,
 * running getNews off the main thread. Back on the main thread, it clears or appends to the shared
 * mListNews through the adapter and updates the footer text. Each task asks for one page number:
 * page 1 on first show and on pull-to-refresh, and page + 1 from the footer, where page holds the
 * last page loaded. onSaveInstanceState saves the fields set by the factory methods, and onCreate
 * reads them back.
 */
package com.obrenex.mdtimes;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrenex.mdtimes.model.News;
import com.obrenex.mdtimes.model.NewsList;
import com.obrenex.mdtimes.widget.MuluSmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit.http.GET;
import retrofit.http.Query;

import roboguice.inject.InjectView;

public class NewsListFragment extends RoboSherlockListFragment {

    @InjectView(R.id.showlist_progress)
    ProgressBar loading;

    private PullToRefreshListView mPTRListView;

    private ArrayAdapter<News> mNewsAdapter;

    private View mFooterView;
    private ProgressBar mLoadMoreProgress;
    boolean nomore = false;

    /**
     * Backing list shared with NewsListAdapter. The adapter's add and clear change this list, and
     * onListItemClick reads it by position.
     */
    private List<News> mListNews = new ArrayList<News>();
    private TextView mFooter = null;
    private static final int PAGESIZE = 10;
    private static final String KEY_CONTENT = "NewsListFragment:Content";
    private static final String KEY_CTYPE = "NewsListFragment:Ctype";
    private static final String KEY_QUERY = "NewsListFragment:Query";
    private Resources mRes;
    public String mContent;
    public String mQuery = null;
    public int mCtype = 0;

    /**
     * Number of the last page loaded. GetDataTask sets it only after a successful load, and the
     * load-more footer counts on from it.
     */
    private int page;

    /**
     * Tab factory: ctype is the tab index. It is looked up in the tabsctype string array and
     * parsed as an int, so that array must hold numbers and have an entry for every tab, or the
     * lookup or parseInt throws.
     */
    public static NewsListFragment newInstance(Activity ctx, int ctype, String content) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.mContent = content;
        String[] tabsctype = ctx.getResources().getStringArray(R.array.tabsctype);
        fragment.mCtype = Integer.parseInt(tabsctype[ctype]);
        return fragment;
    }

    /**
     * Search factory: mCtype keeps its default 0, and the non-null mQuery makes getNews use the
     * search call.
     */
    public static NewsListFragment newInstanceForSearch(String q) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.mContent = "";
        fragment.mQuery = q;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The factory sets these fields only on the instance. They are saved here so they can be
        // restored if the system recreates the fragment with its no-argument constructor.
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_CTYPE, mCtype);
        outState.putString(KEY_QUERY, mQuery);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("newslistfragment", "onAttach " + getSherlockActivity().getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("newslistfragment", "onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // State is restored only when KEY_CONTENT is present. onSaveInstanceState writes that key
        // together with the other two.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            mCtype = savedInstanceState.getInt(KEY_CTYPE);
            mQuery = savedInstanceState.getString(KEY_QUERY);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 with the full-screen progress bar. The adapter and mRes are set after
        // execute, but onPostExecute runs later on this same main thread, so both exist by the
        // time the result arrives.
        new GetDataTask(1).execute(1);
        mNewsAdapter = new NewsListAdapter(getSherlockActivity(), 0, mListNews);
        setListAdapter(mNewsAdapter);


        mRes = getSherlockActivity().getResources();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.newslistfragment, container, false);

        // Set a listener to be invoked when the list should be refreshed.
        mPTRListView = (PullToRefreshListView) v.findViewById(R.id.ptrlist);
        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads page 1 with no extra spinner. Page 1 clears the list
                // before the new items are added.
                new GetDataTask(0).execute(1);
            }

        });


        mFooterView = inflater.inflate(R.layout.loadmore_layout, null, false);
        mFooter = (TextView) mFooterView.findViewById(R.id.loadMore);
        mLoadMoreProgress = (ProgressBar) mFooterView
                .findViewById(R.id.loadmore_progress);


        ListView actualListView = mPTRListView.getRefreshableView();
        // The footer is added as a non-selectable row. It stays hidden until the first load, the
        // one with the full-screen bar, completes.
        actualListView.addFooterView(mFooterView, null, false);
        mFooterView.setOnClickListener(moreListener);
        mFooterView.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // List positions run one ahead of mListNews, so one is subtracted before the lookup.
        News n = mListNews.get(position - 1);
        NewsDetailActivity.start(getSherlockActivity(), n.URL, n.title);
    }

    public View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the footer spinner shows, the next page is already being fetched.
            if (mLoadMoreProgress.getVisibility() == View.VISIBLE)
                return;
            // A next page is requested only when the count is a nonzero multiple of PAGESIZE. For
            // example, 20 items after page 2 fetch page 3, while 23 items only show the footer
            // count.
            if ((mNewsAdapter.getCount() % PAGESIZE == 0)
                    && mNewsAdapter.getCount() != 0) {

                new GetDataTask(2).execute(page + 1);

            } else {
                mFooter.setText(getString(R.string.loadmore_footer,
                        mNewsAdapter.getCount()));
            }
        }

    };

    /**
     * Returns the page's items, or null when the call throws or returns no NewsList. Callers treat
     * null as a failed load. A non-null mQuery selects the search endpoint.
     */
    private List<News> getNews(ServiceClient serviceClient, int page) {
        List<News> list = null;

        BackendService client = serviceClient.getClient(getSherlockActivity(), BackendService.class);
        try {
            NewsList newslist;
            if (mQuery == null) {
                newslist = client.listNews(page, mCtype);
            } else {
                newslist = client.listNewsBySearch(page, mCtype, mQuery);
            }
            if (newslist != null) {
                list = newslist.objects;
            }

        } catch (Exception e) {
            Log.d("", String.valueOf(e.getMessage()));
        }
        return list;
    }

    private class GetDataTask extends AsyncTask<Integer, Void, List<News>> {

        /**
         * 0 for pull-to-refresh (no extra spinner), 1 for the first load with the full-screen bar,
         * 2 for load-more with the footer spinner.
         */
        private Integer showLoading = 0;
        private int requestedPage;

        public GetDataTask(Integer showLoading) {
            this.showLoading = showLoading;
        }

        public GetDataTask() {
            this(0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set a label showing the last updated time...
            mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    DateUtils.formatDateTime(getSherlockActivity()
                                    .getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL));
            if (showLoading == 1)
                loading.setVisibility(View.VISIBLE);
            if (showLoading == 2)
                mLoadMoreProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<News> doInBackground(Integer... params) {
            if (params.length > 0) {
                // Each task keeps the page it asks for. The shared page, which load-more counts
                // from, moves to it in onPostExecute once that page has loaded.
                requestedPage = params[0];

                return getNews(ServiceClient.getInstance(), requestedPage);
            }
            // If no page is given, the result is null and is handled like a failed load.
            return null;
        }

        @Override
        protected void onPostExecute(List<News> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Page 1 replaces the list, and later pages append to it. page moves only on
                // success, so a failed load-more asks for the same next page when tapped again.
                if (requestedPage == 1) {
                    mNewsAdapter.clear();
                }
                page = requestedPage;
                for (News news : result) {
                    mNewsAdapter.add(news);
                }
            }

            // Only the first load reveals the footer.
            if (showLoading == 1) {
                loading.setVisibility(View.GONE);
                mFooterView.setVisibility(View.VISIBLE);
            }
            // A failed fetch or a page of fewer than PAGESIZE items sets nomore.
            if (result == null || result.size() < PAGESIZE)
                nomore = true;
            if (showLoading == 2) {
                mLoadMoreProgress.setVisibility(View.GONE);
            }

            // Call onRefreshComplete when the refresh has ended, whether or not it loaded.
            if (!isCancelled()) {
                mPTRListView.onRefreshComplete();
                // The footer shows noresult on failure. Otherwise it shows load_more_text when the
                // count is a nonzero multiple of PAGESIZE, and else the loadmore_footer text with
                // the count, e.g. for 7 items.
                if (result == null)
                    mFooter.setText(mRes.getString(R.string.noresult));
                else {
                    mNewsAdapter.notifyDataSetChanged();
                    if (mNewsAdapter.getCount() % PAGESIZE == 0
                            && mNewsAdapter.getCount() != 0)
                        mFooter.setText(R.string.load_more_text);
                    else
                        mFooter.setText(mRes.getString(R.string.loadmore_footer,
                                mNewsAdapter.getCount()));
                }
            }
        }
    }

    /**
     * Row adapter over mListNews. Rows are recycled, so every part of a reused row is set again or
     * reset on each call.
     */
    class NewsListAdapter extends ArrayAdapter<News> {
        private final Activity context;

        private final List<News> newslist;

        public NewsListAdapter(Activity context, int textViewResourceId,
                               List<News> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.newslist = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity act = getSherlockActivity();
            LayoutInflater inflater = act.getLayoutInflater();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row, parent, false);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            TextView descriptionView = (TextView) convertView
                    .findViewById(R.id.description);
            MuluSmartImageView iconView = (MuluSmartImageView) convertView
                    .findViewById(R.id.news_image);
            // The placeholder is set first, so a reused row does not keep an earlier item's image
            // when this item has no image URL.
            iconView.setImageResource(R.drawable.biglogo);

            News news = newslist.get(position);
            // HTML entities are decoded, e.g. "&amp;" becomes "&".
            descriptionView.setText(StringEscapeUtils.unescapeHtml4(news.description));
            // A title of exactly "." hides the title view. Any other title, null included, is
            // shown after HTML entities are decoded.
            if (news.title != null && news.title.equals(".")) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(StringEscapeUtils.unescapeHtml4(news.title));
            }

            if (news.titleImageURL != null && news.titleImageURL.length() > 0) {
                iconView.setVisibility(View.VISIBLE);
                String url = news.titleImageURL;
                // replace changes every occurrence, e.g. "a=s100" becomes "a=s200". The result is
                // then requested scaled to the icon's current width.
                if (url.contains("=s100")) {
                    url = url.replace("=s100", "=s200");
                }
                iconView.setScaledImageUrl(url, iconView.getWidth());
            }

            return convertView;
        }


    }

    /**
     * Both calls use /news.feed with the page and ctype parameters. The search call also sends the
     * query as parameter s.
     */
    interface BackendService {
        @GET("/news.feed")
        NewsList listNews(@Query("page") int page, @Query("ctype") int ctype);

        @GET("/news.feed")
        NewsList listNewsBySearch(@Query("page") int page, @Query("ctype") int ctype, @Query("s") String s);
    }

}
