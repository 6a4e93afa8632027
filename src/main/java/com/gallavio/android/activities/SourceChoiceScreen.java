/*
 * Fragment with two buttons, each asking the hosting activity to show a screen that its media
 * source plugin makes: one for uploading the full list, one for selective upload. The plugin is
 * read once, when the view is built.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.ui.SourceScreen;

import pk.com.onecloud.cloud.R;

/**
 * Lets the user choose how to upload the source's items: from the full list, or from a fresh scan.
 */
public class SourceChoiceScreen extends Fragment implements SourceScreen {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.source_choice, container, false);
        // Any host other than AndroidSourceScreen makes this cast throw ClassCastException.
        AndroidSourceScreen host = (AndroidSourceScreen) requireActivity();
        MediaSourcePlugin plugin = host.getPlugin();
        view.findViewById(R.id.source_choice_full).setOnClickListener(v -> host.show(plugin.createFullUploadScreen()));
        view.findViewById(R.id.source_choice_selective).setOnClickListener(v -> host.show(plugin.createSelectiveUploadScreen()));
        return view;
    }
}
