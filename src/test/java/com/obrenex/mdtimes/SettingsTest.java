/*
 * Checks that the backend address edited in SettingActivity is the one the next home screen loads
 * from.
 */
package com.obrenex.mdtimes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;

import org.junit.Test;

import stubs.NewsBackend;

public class SettingsTest extends StubbedApp {

    @Test
    public void addressSetFromTheMenuServesTheNextLoad() throws Exception {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingActivity settings = next(home, SettingActivity.class);
        EditTextPreference address = (EditTextPreference) settings.findPreference(ServiceClient.BASEURL);
        // The field must show the address StubbedApp saved, not the default.
        assertEquals(backend.url(), address.getText());

        NewsBackend old = backend;
        // The second backend starts before the first stops, so the two ports differ. setText
        // persists the new address, and a fresh home() must load ten rows from it.
        backend = new NewsBackend();
        old.stop();
        address.setText(backend.url());
        assertEquals(10, tab(home(), 0).getListAdapter().getCount());
    }
}
