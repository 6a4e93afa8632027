/*
 * Shows the child labels of one label as a grid. onCreate looks the collection up and sets the
 * subclass's layout, but the grid is wired only when initComponents is called, which a subclass
 * must do after setContentView. The adapter holds label names in the order of
 * collection.getLabels(), so a tapped position maps straight back to its label. A tap opens the
 * face screen for labels of face origin and the album screen for any other.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.util.Dimension;

import pk.com.onecloud.cloud.R;

/**
 * A screen of a collection of labels (extra "EXTRA_LABEL_ID" long; 0, when absent, is the
 * collection of all the user's labels): a grid of its labels, in the screen's layout type; a tap
 * opens the label's screen.
 */
public abstract class LabelThumbnailsScreen extends BaseActivity {

    private Label collection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collection = Controller.getInstance().getLabels().getLabel(getLabelId());
        setContentView(getLayoutId());
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    protected void initComponents() {
        ThumbnailsGridView grid = findViewById(R.id.label_thumbnails);
        grid.setLayoutType(getLayoutType());
        showLabels(collection);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Label label = collection.getLabels().get(position);
            // Compares the label's origin string with the FACE name; any other origin, null
            // included, opens the album screen.
            Class<?> screen = Labels.Origin.FACE.name().equals(label.getOrigin()) ? AndroidFaceLabelView.class : AndroidAlbumView.class;
            startActivity(new Intent(this, screen).putExtra("EXTRA_LABEL_ID", label.getId()));
        });
    }

    /** Fills the grid with the labels of the collection as it is now. */
    void showLabels(Label collection) {
        // The collection and the adapter are replaced together, so tap positions keep pointing at
        // the labels shown.
        this.collection = collection;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Label label : collection.getLabels()) {
            adapter.add(label.getName());
        }
        ((ThumbnailsGridView) findViewById(R.id.label_thumbnails)).setAdapter(adapter);
    }

    protected abstract int getLayoutId();

    protected abstract ThumbnailsGridView.LayoutType getLayoutType();

    String getLabelName() {
        return collection.getName();
    }

    long getLabelId() {
        // Read from the intent on each call; it is 0 when the extra is absent.
        return getIntent().getLongExtra("EXTRA_LABEL_ID", 0);
    }

    Dimension getThumbnailSize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Half as tall as the screen is wide: a screen 1080 pixels wide gives 1080 by 540. Integer
        // division drops the remainder, so 1081 also gives 540.
        return new Dimension(width, width / 2);
    }

    void onPlayMontageClicked() {
        // Plays the whole collection, which playMontage reads as the items of every child label.
        LabelActions.playMontage(this, getLabelId());
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID;
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }
}
