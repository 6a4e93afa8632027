/*
 * Static helper with a private constructor that finds the share item by id in a given menu;
 * Menu.findItem gives null when the menu lacks that id.
 */
package com.gallavio.android.cast;

import android.view.Menu;
import android.view.MenuItem;

import com.gallavio.client.controller.Cast;

import pk.com.onecloud.cloud.R;

/** Finds the previewer's share item, which also offers the cast device. */
public final class ShareMenuHelper {

    private ShareMenuHelper() {
    }

    public static MenuItem getShareMenuItem(Menu menu, Cast cast) {
        return menu.findItem(R.id.menuid_share);
    }
}
