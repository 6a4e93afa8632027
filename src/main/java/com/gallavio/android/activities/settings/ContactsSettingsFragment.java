/*
 * Fragment that shows whether READ_CONTACTS is granted and offers a button that asks for it. The
 * request goes through the activity with REQUEST_CONTACTS, so the activity's permission callback
 * must pass results on to onPermissionsResult, and the view changes only then. The status text and
 * button label come from the controller's localization.
 */
package com.gallavio.android.activities.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gallavio.client.controller.Controller;

import pk.com.onecloud.cloud.R;

/**
 * Whether the app may read the device's contacts, which it suggests when the user invites
 * people, with a button that asks for it. The screen hands the answer to
 * {@link #onPermissionsResult}.
 */
public class ContactsSettingsFragment extends Fragment {

    /**
     * The request code that results are matched against; results with other codes are ignored.
     */
    public static final int REQUEST_CONTACTS = 1;

    private TextView status;
    private Button allow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_settings, container, false);
        status = view.findViewById(R.id.contacts_settings_status);
        allow = view.findViewById(R.id.contacts_settings_allow);
        allow.setText(Controller.getInstance().getLocalization().getString("contacts_settings_allow"));
        allow.setOnClickListener(v -> ActivityCompat.requestPermissions(requireActivity(),
                new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS));
        // Read again each time the view is built, so a grant or revoke made outside the app shows
        // once the view is rebuilt.
        showAccess(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED);
        return view;
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            showAccess(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Needs onCreateView to have run first, since status and allow are set there.
     */
    private void showAccess(boolean allowed) {
        status.setText(Controller.getInstance().getLocalization()
                .getString(allowed ? "contacts_settings_allowed" : "contacts_settings_not_allowed"));
        // Once access is granted the button is hidden, as there is nothing left to ask.
        allow.setVisibility(allowed ? View.GONE : View.VISIBLE);
    }
}
