/*
 * Hosts the contacts settings UI declared in its layout, with an up arrow that acts as back. On
 * creation it passes the launching intent to NotificationAnalytics before inflating the layout.
 * Permission results are forwarded: the fragment in R.id.contacts_fragment is cast to ContactView,
 * and its target fragment is cast to ContactsSettingsFragment, which receives the request code and
 * grant results.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.gallavio.android.activities.settings.ContactsSettingsFragment;
import com.gallavio.android.source.contact.ContactView;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.ui.ScreenListener;

import pk.com.onecloud.cloud.R;

public class AndroidContactsScreen extends BaseActivity implements ScreenListener {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationAnalytics.handleClickIntent(getIntent());

        setContentView(R.layout.act_contacts_screen);

        // There is no null check here, so the theme must supply an action bar or this line throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final ContactsSettingsFragment contactsSettingsFragment =
                (ContactsSettingsFragment) ((ContactView) getSupportFragmentManager().findFragmentById(R.id.contacts_fragment)).getTargetFragment();
        contactsSettingsFragment.onPermissionsResult(requestCode, grantResults);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CONTACTS_SCREEN_ID;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
