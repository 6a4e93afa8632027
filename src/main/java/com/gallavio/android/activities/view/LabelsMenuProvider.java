/*
 * Inflates the label menu into an activity's menu and shows or hides its items. The edit flag is
 * fixed when the provider is built, while the label is passed at each populateMenu call, so the
 * share item follows the label's current state.
 */
package com.gallavio.android.activities.view;

import android.app.Activity;
import android.view.Menu;

import com.gallavio.android.activities.LabelActions;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.source.Label;

import pk.com.onecloud.cloud.R;

/**
 * The label actions of a label screen's menu: those that change the label only when it can be
 * edited, removing the share only while it is shared, and playing a montage only when the server
 * offers montages.
 */
public class LabelsMenuProvider {

    private final Activity activity;
    private final boolean canEdit;

    public LabelsMenuProvider(Activity activity, Label label, LabelActions labelActions, boolean canEdit) {
        this.activity = activity;
        this.canEdit = canEdit;
    }

    public void populateMenu(Menu menu, Label label) {
        activity.getMenuInflater().inflate(R.menu.menu_label, menu);
        menu.findItem(R.id.menu_label_addto).setVisible(canEdit);
        menu.findItem(R.id.menu_label_rename).setVisible(canEdit);
        menu.findItem(R.id.menu_label_delete).setVisible(canEdit);
        // A null label hides the remove-share item even when editing is allowed, and isShared is
        // then not called.
        menu.findItem(R.id.menu_label_remove_share).setVisible(canEdit && label != null && label.isShared());
        // Montage visibility depends only on the server's capabilities, not on canEdit or the
        // label.
        menu.findItem(R.id.menu_label_play_montage)
                .setVisible(Controller.getInstance().getServerCaps().isSupported(ServerCaps.Feature.MONTAGE));
    }
}
