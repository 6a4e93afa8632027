/*
 * A single previewer page built from its arguments: the factory puts the item id, name and media
 * type into a bundle, and onCreateView shows the name and the media type. A tap anywhere on the
 * page calls onActionBarTapped on the host activity. The query methods let the host ask a page
 * about editing, drawing and back handling, and they all answer no.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallavio.client.ui.OpenItemScreen;

import pk.com.onecloud.cloud.R;

/**
 * One page of the previewer: the item's name and what it is. A tap on it brings back the action
 * bar. Nothing is edited or drawn on it.
 */
public class OpenItemFragment extends Fragment {

    /**
     * The values go into the arguments bundle, not into fields, so they survive when the fragment
     * manager recreates the fragment.
     */
    static OpenItemFragment newInstance(long itemId, String name, String mediaType) {
        Bundle arguments = new Bundle();
        arguments.putLong("item_id", itemId);
        arguments.putString("name", name);
        arguments.putString("media_type", mediaType);
        OpenItemFragment fragment = new OpenItemFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.openitem_page, container, false);
        ((TextView) view.findViewById(R.id.openitem_page_name)).setText(requireArguments().getString("name"));
        ((TextView) view.findViewById(R.id.openitem_page_details)).setText(requireArguments().getString("media_type"));
        // The host activity must implement OpenItemScreen; any other host throws
        // ClassCastException on a tap.
        view.setOnClickListener(v -> ((OpenItemScreen) requireActivity()).onActionBarTapped());
        return view;
    }

    /**
     * Because this is always false, no page ever keeps the previewer in editing mode.
     */
    public boolean isEditing() {
        return false;
    }

    public boolean isDrawing() {
        return false;
    }

    public boolean hasBackAction() {
        return false;
    }

    public void handleBackAction() {
    }
}
