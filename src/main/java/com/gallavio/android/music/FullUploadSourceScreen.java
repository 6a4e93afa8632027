/*
 * Defines the full-upload music screen: it builds an UploadSourceViewController, reports source id
 * 512, inflates its upload menu unless the view controller disables menus, and hides the primary
 * menu item.
 */
package com.gallavio.android.music;

import android.view.Menu;
import android.view.MenuInflater;

import com.gallavio.android.activities.BaseSourceScreen;
import com.gallavio.android.activities.UploadSourceViewController;
import com.gallavio.client.controller.SourceViewController;

import pk.com.onecloud.cloud.R;

public class FullUploadSourceScreen extends BaseSourceScreen {

    @Override
    protected SourceViewController createViewController() {
        return new UploadSourceViewController(this, plugin);
    }

    @Override
    protected int getSourceId() {
        return 512;
    }

    /**
     * Subclasses override this to inflate a different menu through onCreateOptionsMenu.
     */
    protected int getMenuResource() {
        return R.menu.fullsource_upload;
    }

    @Override
    protected void updateMenuItems() {
        // Because onPrepareOptionsMenu calls this after the superclass, the primary item is hidden
        // again each time the menu is prepared.
        primaryMenuItem.setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!getViewController().isMenuDisabled()) {
            inflater.inflate(getMenuResource(), menu);
        }
    }
}
