/*
 * Fragment with three text fields, first name, last name and e-mail, filled first from the profile
 * kept in configuration and then from the server's. PROPERTIES and FIELD_IDS are parallel arrays,
 * so field i shows property i. shown keeps the text each field was last set to, and isModified
 * compares the fields with it. The server load is disposed when the view is destroyed.
 */
package com.gallavio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ProfileEditableChecker;
import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.domain.profile.ProfileProperties;
import com.gallavio.util.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import pk.com.onecloud.cloud.R;

/**
 * The user's names and e-mail address, as last kept in the settings and then as the server has
 * them. The e-mail address can be changed only when the server lets the user edit it.
 */
public class PersonalInfoFragment extends Fragment {

    /**
     * Index 2 must stay EMAIL, since onCreateView enables or disables only that field through the
     * edit checker.
     */
    private static final ProfileProperty.Property[] PROPERTIES = {
            ProfileProperty.Property.FIRSTNAME, ProfileProperty.Property.LASTNAME, ProfileProperty.Property.EMAIL};
    private static final int[] FIELD_IDS = {
            R.id.personal_info_firstname, R.id.personal_info_lastname, R.id.personal_info_email};

    private final EditText[] fields = new EditText[PROPERTIES.length];
    /** What the fields were last filled with. */
    private final String[] shown = new String[PROPERTIES.length];
    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = view.findViewById(FIELD_IDS[i]);
        }
        Controller controller = Controller.getInstance();
        // Only the e-mail field depends on the checker; the name fields keep whatever the layout
        // sets.
        fields[2].setEnabled(new ProfileEditableChecker(controller.getCustomization(),
                controller.getProfileFieldsRepository()).isEnabled());
        show(controller.getConfiguration().getProfileProperties());
        // The server's profile does not replace what the user has started to change.
        loading = AccountSettingsScreenController.loadProfile(controller)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // Replaces only when all three fields still equal shown, so one edited field
                    // keeps all of them as they are.
                    if (!isModified()) {
                        show(profile);
                    }
                }, RxUtils.LOG_ERROR);
        return view;
    }

    private void show(ProfileProperties profile) {
        for (int i = 0; i < fields.length; i++) {
            // A null profile or a missing value becomes an empty string, so shown never holds null
            // and isModified always compares against text.
            String value = profile == null ? null : profile.get(PROPERTIES[i]);
            shown[i] = value == null ? "" : value;
            fields[i].setText(shown[i]);
        }
    }

    /** Whether a field differs from what it was filled with; false before the fields exist. */
    public boolean isModified() {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && !fields[i].getText().toString().equals(shown[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the view goes, so a late server answer no longer fills the fields.
        RxUtils.dispose(loading);
        super.onDestroyView();
    }
}
