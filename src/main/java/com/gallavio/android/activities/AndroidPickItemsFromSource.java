/*
 * Loads the user's media items into a multiple-choice list. When the done button is tapped, it
 * returns the local ids of the ticked rows to the caller as the activity result and finishes. The
 * id list is filled in the same order as the adapter's rows as the load arrives, so a checked row
 * position indexes its id. Every item is resolved against the media plugin's metadata table, which
 * the loader is also given for every item.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.composition.CompositionRoot;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.Table;
import com.gallavio.media.loader.ItemsLoader;
import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaSapiClient;
import com.gallavio.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks some of the user's media items: the user ticks them and taps the done button (titled by
 * "EXTRA_DONE_TITLE"); their local ids come back as long[] "AndroidPickItemsFromSource_itemIds".
 */
public class AndroidPickItemsFromSource extends AppCompatActivity {

    static final String EXTRA_DONE_TITLE = "EXTRA_DONE_TITLE";

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        // One local id per adapter row, in the same order; empty until the load arrives, so
        // tapping done before then returns an empty array.
        List<Long> ids = new ArrayList<>();
        Table table = Controller.getInstance().getPluginRegistry().getPlugin(LabelManager.MEDIA_SOURCE_ID).getMetadataTable();
        // The table function ignores its item and always returns the media plugin's table.
        disposables.add(new ItemsLoader(new MediaSapiClient(CompositionRoot.getRestProvider()), item -> table).loadItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    for (Item item : items) {
                        // The id and the name are added in the same step, keeping ids and rows in
                        // step.
                        ids.add(MediaItemFactory.getItemIdFromGuid(item.getGuid(), table));
                        adapter.add(item.getName());
                    }
                }, RxUtils.LOG_ERROR));

        Button done = new Button(this);
        // A missing title extra leaves the button with no text.
        done.setText(getIntent().getStringExtra(EXTRA_DONE_TITLE));
        done.setOnClickListener(v -> {
            // Maps row positions to checked flags; positions never checked read as false.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // Sized by the checked count, then filled in row order. For example, ids [11, 12, 13]
            // with rows 0 and 2 ticked give [11, 13].
            long[] picked = new long[list.getCheckedItemCount()];
            for (int i = 0, n = 0; i < ids.size(); i++) {
                if (checked.get(i)) {
                    picked[n++] = ids.get(i);
                }
            }
            // The result is RESULT_OK even when nothing is ticked, with an empty array then.
            setResult(RESULT_OK, new Intent().putExtra("AndroidPickItemsFromSource_itemIds", picked));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Added before the list, so the button sits above it.
        layout.addView(done);
        layout.addView(list);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Stops a load that is still running from adding rows to a destroyed screen.
        disposables.clear();
        super.onDestroy();
    }
}
