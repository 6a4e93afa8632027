/*
 * Reuses the previewer pages but narrows each one so that several pages fit on the screen at once.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.database.Cursor;

import androidx.fragment.app.FragmentManager;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.PreviewerOption;

/** Pages for media that show several items at once. */
public class MediaPagerAdapter extends OpenItemPagerAdapter {

    private final int itemsShown;

    public MediaPagerAdapter(Activity activity, FragmentManager fm, Cursor cursor, MediaPlugin plugin, int itemsShown,
                             PreviewerOption previewerOption) {
        super(activity, fm, cursor, plugin, previewerOption);
        this.itemsShown = itemsShown;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 1/itemsShown of the pager's width, so 3 gives about 0.333. itemsShown
        // must be positive, because 0 gives an infinite width.
        return 1f / itemsShown;
    }
}
