/*
 * Shows the contacts screen: it inflates its layout and, on a first creation only, places the
 * contacts settings fragment in the layout's settings container and makes that fragment this one's
 * target.
 */
package com.gallavio.android.source.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallavio.android.activities.settings.ContactsSettingsFragment;

import pk.com.onecloud.cloud.R;

/**
 * The device's contacts in the app: it holds the contacts settings, a fragment it adds into its
 * own view and keeps as its target, so that the screen can reach it.
 */
public class ContactView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated screen brings the settings fragment and this target back by itself.
        if (savedInstanceState == null) {
            ContactsSettingsFragment settings = new ContactsSettingsFragment();
            // commit() runs the add later, on the main thread's next pass, so the settings
            // fragment is not attached yet when the target is set below.
            getParentFragmentManager().beginTransaction().add(R.id.contact_view_settings, settings).commit();
            setTargetFragment(settings, 0);
        }
    }
}
