/*
 * Builds all previewer pages up front from a cursor and serves them to a view pager. The
 * constructor copies the id, name and media type of each row into a fragment. A separate map
 * records which fragment is attached at each position: instantiateItem fills it and destroyItem
 * empties it, so callers can reach the live page.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.PreviewerOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The previewer's pages, one per row of the cursor; the rows are read once, so the cursor is free
 * to move afterwards.
 */
public class OpenItemPagerAdapter extends FragmentStatePagerAdapter {

    private final List<OpenItemFragment> pages = new ArrayList<>();
    private final SparseArray<Fragment> registered = new SparseArray<>();

    public OpenItemPagerAdapter(Activity activity, FragmentManager fm, Cursor cursor, MediaPlugin plugin,
                                PreviewerOption previewerOption) {
        // Only the page in front is resumed; the other attached pages go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Locks on the cursor, so other code that synchronizes on it cannot move it during the
        // scan.
        synchronized (cursor) {
            int position = cursor.getPosition();
            // Position -1 is before the first row, so the first moveToNext lands on row 0; an
            // empty cursor adds no pages.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
                pages.add(OpenItemFragment.newInstance(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("media_type"))));
            }
            // Puts the cursor back on the row the caller had.
            cursor.moveToPosition(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Records the fragment that the base adapter actually returned, which is the one attached.
        registered.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class destroys the page, so getRegisteredFragment gives null for
        // positions that are no longer attached.
        registered.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registered.get(position);
    }

    public OpenItemFragment getFragmentAt(int position) {
        // Null when no page is attached at that position.
        return (OpenItemFragment) getRegisteredFragment(position);
    }
}
