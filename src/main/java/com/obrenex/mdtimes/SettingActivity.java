/*
 * Shows the preferences from R.xml.settings and fills the backend address with Constants.baseurl
 * when no address has been saved.
 */
package com.obrenex.mdtimes;

import android.os.Bundle;
import android.preference.EditTextPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings: the backend address that ServiceClient reads.
 */
public class SettingActivity extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.buildActionBar(this);
        addPreferencesFromResource(R.xml.settings);

        EditTextPreference baseurl = (EditTextPreference) findPreference(ServiceClient.BASEURL);
        // Only a missing value is replaced. setText also persists it, so ServiceClient reads the
        // same default.
        if (baseurl.getText() == null) {
            baseurl.setText(Constants.baseurl);
        }
    }
}
