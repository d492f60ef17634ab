package com.obrenex.mdtimes;

import android.content.Context;
import android.preference.PreferenceManager;

import retrofit.RestAdapter;

/**
 * Makes the Retrofit clients of the backend, on the address that SettingActivity edits.
 */
public class ServiceClient {
    /**
     * The key of the backend address in the default shared preferences.
     */
    public static final String BASEURL = "baseurl";

    private static final ServiceClient instance = new ServiceClient();

    public static ServiceClient getInstance() {
        return instance;
    }

    /**
     * The address is read for every client, so a changed setting takes effect on the next load.
     */
    public <T> T getClient(Context context, Class<T> service) {
        String baseurl = PreferenceManager.getDefaultSharedPreferences(context).getString(BASEURL, Constants.baseurl);
        return new RestAdapter.Builder().setEndpoint(baseurl).build().create(service);
    }
}
