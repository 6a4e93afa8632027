/*
 * Builds a label screen from its launch intent. onCreate resolves the source plugin and label id,
 * looks the label up through the controller, and creates the label actions and the presenter
 * before it sets the layout, toolbar and title. refreshLabel repeats the lookup so the title
 * follows the current label. Subclasses swap the layout, presenter and picker title through the
 * protected factory methods, and they handle the picker's result themselves.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelHelper;
import com.gallavio.client.controller.LabelPresenter;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.Label;

import pk.com.onecloud.cloud.R;

/**
 * A screen of one label of a source's items (extras "EXTRA_LABEL_ID" long and "EXTRA_SOURCE_ID"
 * int, the media source when absent): it loads the label, offers the label actions and picks
 * items for the label (request 4).
 */
public abstract class BaseLabelActivity extends BaseActivity {

    public enum LaunchPickItemOptions {
        ADDTO
    }

    protected Controller controller;
    protected MediaPlugin sourcePlugin;
    protected Long labelId;
    protected Label label;
    protected Label labelItem;
    private LabelPresenter presenter;
    private LabelActions labelActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = Controller.getInstance();
        // With no EXTRA_SOURCE_ID the media source id is used, so a launch that carries only a
        // label id shows the media source.
        sourcePlugin = controller.getPluginRegistry().getPlugin(getIntent().getIntExtra("EXTRA_SOURCE_ID", LabelManager.MEDIA_SOURCE_ID));
        // A missing extra gives 0; only labelItem is filled from this id, here and in
        // refreshLabel, and getLabel returns labelItem.
        labelId = getIntent().getLongExtra("EXTRA_LABEL_ID", 0);
        labelItem = controller.getLabels().getLabel(labelId);
        labelActions = new LabelActions(this);
        // createPresenter runs before setContentView, so an override cannot look up views from the
        // layout yet.
        presenter = createPresenter();
        setContentView(getContentLayoutId());
        setSupportActionBar(findViewById(R.id.toolbar));
        // A label that is not found leaves an empty title instead of failing.
        setTitle(labelItem == null ? "" : labelItem.getName());
    }

    protected int getContentLayoutId() {
        return R.layout.actlabel;
    }

    protected LabelPresenter createPresenter() {
        return new LabelPresenter();
    }

    protected LabelPresenter getPresenter() {
        return presenter;
    }

    public Label getLabel() {
        return labelItem;
    }

    /** Shows the label as it is now on the server. */
    public void refresh() {
        refreshLabel();
    }

    /** Re-reads the label and shows its name again; screens with a header override it. */
    public void refreshLabel() {
        labelItem = controller.getLabels().getLabel(labelId);
        setTitle(labelItem == null ? "" : labelItem.getName());
    }

    public LabelActions getLabelActions() {
        return labelActions;
    }

    public boolean canEditLabel() {
        // Uses the plugin chosen in onCreate, so calling this before onCreate meets a null
        // sourcePlugin.
        return LabelHelper.isEditable(sourcePlugin.getId(), controller.getLabelManager(), false);
    }

    public void renameLabel(Label label) {
    }

    /** Lets the user pick items of the source; they come back to onActivityResult (request 4). */
    protected void launchPickItems(Bundle extras, LaunchPickItemOptions options) {
        // The done title comes from getPickItemsDoneTitle so a subclass can change it. The extras
        // are added after it, so an extra with the same key replaces the title.
        Intent intent = new Intent(this, AndroidPickItemsFromSource.class)
                .putExtra(AndroidPickItemsFromSource.EXTRA_DONE_TITLE, getPickItemsDoneTitle());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The code 4 must match the one checked where the result is handled; LabelActions starts
        // nothing for a result.
        startActivityForResult(intent, 4);
    }

    protected String getPickItemsDoneTitle() {
        return controller.getLocalization().getString("menu_pick_item_from_source_done");
    }

    protected String getChangeCoverTitle() {
        return controller.getLocalization().getString("label_view_menu_change_cover");
    }

    public Activity getUiActivity() {
        return this;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.LABEL_SCREEN_ID;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
