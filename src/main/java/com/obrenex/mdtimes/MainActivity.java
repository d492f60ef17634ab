/*
 * Runs the home screen: a tabbed pager of news lists, an auto-scrolling headline carousel and a
 * banner image. onCreate wires up the tab pager, where MainAdapter builds one NewsListFragment for
 * each entry of the tabs string array, and sets up the shared action bar. It then starts two
 * background tasks that fetch the banner and headline feeds through BackendService. When they
 * finish, the tasks update the banner view and HeadlineAdapter on the main thread. The carousel's
 * auto-scroll stops in onPause and starts again in onResume.
 */
package com.obrenex.mdtimes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.obrenex.mdtimes.model.Banner;
import com.obrenex.mdtimes.model.BannerList;
import com.obrenex.mdtimes.model.News;
import com.obrenex.mdtimes.model.NewsList;
import com.obrenex.mdtimes.widget.MuluSmartImageView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.http.GET;

public class MainActivity extends RoboSherlockFragmentActivity {
    private AutoScrollViewPager headlinePager;
    private HeadlineAdapter headlines;
    private MuluSmartImageView banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        FragmentPagerAdapter adapter = new MainAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        banner = (MuluSmartImageView) findViewById(R.id.banner_image);
        ActivityUtils.buildActionBar(this);


        // The headline adapter starts empty and is attached before any fetch. The carousel shows
        // nothing until GetHeadlineTask adds items.
        headlines = new HeadlineAdapter(this, new ArrayList<News>());

        headlinePager = (AutoScrollViewPager) findViewById(R.id.lvItems);

        headlinePager.setAdapter(headlines);


        // The carousel moves to the next page every 3000 ms.
        headlinePager.setInterval(3000);
        headlinePager.startAutoScroll();
        // Both feeds are fetched in doInBackground, off the main thread, so onCreate returns
        // without waiting for them.
        new GetBannerTask().execute();

        new GetHeadlineTask().execute();

    }

    @Override
    protected void onPause() {
        super.onPause();
        headlinePager.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        headlinePager.startAutoScroll();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, including ids not handled here, so each menu event counts as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_settings: {
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                break;
            }
            case R.id.menu_searchcontent:
                SearchActivity.start(this);
                break;
        }
        return true;
    }

    /**
     * Fetches the banner feed in the background. A null result means there is no banner to show.
     */
    public class GetBannerTask extends AsyncTask<Void, Void, Banner> {

        @Override
        protected Banner doInBackground(Void... params) {
            BackendService client = ServiceClient.getInstance().getClient(MainActivity.this, BackendService.class);
            try {
                BannerList bannerList = client.listBanner();
                // Only the first entry of the banner feed is used. An empty feed or a failed call
                // shows no banner.
                return bannerList.objects.isEmpty() ? null : bannerList.objects.get(0);
            } catch (RetrofitError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Banner bannerItem) {
            if (bannerItem == null)
                return;
            // The image is requested scaled to the banner view's current width. A click opens the
            // banner's URL in NewsDetailActivity with an empty title.
            banner.setScaledImageUrl(bannerItem.titleImageURL, banner.getWidth());

            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity.start(MainActivity.this, bannerItem.URL, "");
                }
            });
        }
    }

    /**
     * Fetches the headline feed. A failed call returns an empty list, so a failure adds nothing to
     * the carousel.
     */
    public class GetHeadlineTask extends AsyncTask<Void, Void, List<News>> {

        @Override
        protected List<News> doInBackground(Void... params) {
            BackendService client = ServiceClient.getInstance().getClient(MainActivity.this, BackendService.class);
            try {
                return client.listHeadlines().objects;
            } catch (RetrofitError e) {
                // Offline or unreachable: no headlines.
                return new ArrayList<News>();
            }
        }

        @Override
        protected void onPostExecute(List<News> headlineResult) {
            // Items are appended to what the adapter already holds, and then the pager is told to
            // recount.
            headlines.addAll(headlineResult);
            headlines.notifyDataSetChanged();
        }
    }

    /**
     * Pager adapter for the headline carousel. Page views are recycled through
     * RecyclingPagerAdapter, and each view keeps a ViewHolder in its tag. getCount reports the
     * list size unless infinite-loop mode is on.
     */
    public class HeadlineAdapter extends RecyclingPagerAdapter {

        private Context context;
        private ArrayList<News> headlineList;
        private int size;
        private boolean isInfiniteLoop;

        public HeadlineAdapter(Context context, ArrayList<News> headlines) {
            this.context = context;
            this.headlineList = headlines;
            this.size = headlines.size();
            isInfiniteLoop = false;
        }

        public void addAll(Collection<? extends News> c) {
            headlineList.addAll(c);
        }

        @Override
        public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : headlineList.size();
        }

        /**
         * Maps a pager position to the real list position.
         */
        private int getPosition(int position) {
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            // A recycled view already has its ViewHolder in the tag. A new view is inflated and
            // tagged.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_headline, container, false);
                holder.view = view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final News headline = headlineList.get(position);
            MuluSmartImageView ivHeadline = (MuluSmartImageView) holder.view.findViewById(R.id.headline_image);
            // A new listener is set on every bind, so a click opens the item shown now and not the
            // one a recycled view showed before.
            ivHeadline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity.start(MainActivity.this, headline.URL, headline.title);
                }
            });

            ivHeadline.setBackgroundColor(Color.WHITE);

            TextView tvTitle = (TextView) holder.view.findViewById(R.id.headline_title);
            tvTitle.setText(headline.title);
            tvTitle.setVisibility(View.VISIBLE);
            // A new params object is made on every bind and then given exactly one placement rule
            // below.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tvTitle.getLayoutParams());

            // With no image, the image is cleared and the title is centred in black at 18sp. With
            // an image, the white title sits on the picture: at the bottom for even positions and
            // at the top for odd ones, e.g. position 0 at the bottom and position 1 at the top.
            if (headline.titleImageURL == null || headline.titleImageURL.length() == 0) {
                ivHeadline.setImageResource(0);
                tvTitle.setTextColor(Color.BLACK);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                ivHeadline.setImageUrl(headline.titleImageURL);
                tvTitle.setTextColor(Color.WHITE);
                if (position % 2 == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   // 下部
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }

            // setMarginStart takes pixels, so the start margin is 10 px.
            lp.setMarginStart(10);
            tvTitle.setLayoutParams(lp);

            return view;
        }

        /**
         * @return the isInfiniteLoop
         */
        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        /**
         * @param isInfiniteLoop the isInfiniteLoop to set
         */
        public HeadlineAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            // Returns the adapter so the call can be chained.
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }
    }

    /**
     * Holds the inflated page view. It is stored as the view's tag so a recycled view can be
     * recognised.
     */
    private static class ViewHolder {
        View view;
    }


    /**
     * Tab pager adapter with one tab for each entry of the tabs string array. Each tab's fragment
     * is built with its tab index, which NewsListFragment maps to a category id.
     */
    class MainAdapter extends FragmentPagerAdapter {

        String[] tabs = getResources().getStringArray(R.array.tabs);

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // getCount returns tabs.length, so position is always lower than it and the modulo
            // leaves it unchanged, e.g. position 2 with 4 tabs stays 2.
            return NewsListFragment.newInstance(MainActivity.this, position, tabs[position % tabs.length]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the same strings as the fragment contents, shown in upper case.
            return tabs[position % tabs.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

    }

    /**
     * Retrofit interface for the two home feeds. The calls block, so they run only inside the
     * AsyncTasks above, and a failed call throws RetrofitError.
     */
    interface BackendService {
        @GET("/headlines.feed")
        NewsList listHeadlines();

        @GET("/bottom.feed")
        BannerList listBanner();
    }
}
