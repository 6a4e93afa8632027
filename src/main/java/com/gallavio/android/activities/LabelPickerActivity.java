/*
 * Lets the user pick an existing label or name a new one, then finishes with RESULT_OK and one of
 * two extras. The list is loaded off the main thread by fetching label 0 and listing its child
 * labels. labels and the adapter are filled together in the same order, so a list position points
 * at the same label in both. Leaving with back sets no result, so the caller gets the default
 * cancelled result.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import pk.com.onecloud.cloud.R;

/**
 * The label picker: the user's labels from the server, of which the one tapped is sent back
 * ("RESULT_LABEL_SELECTED", its id), and a field naming a new label ("RESULT_CREATE_NEW_LABEL");
 * an empty name is refused.
 */
public class LabelPickerActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_picker);
        EditText name = findViewById(R.id.label_picker_name);
        name.setOnEditorActionListener((v, actionId, event) -> {
            // An empty field sends nothing, but the action is still consumed; a name made only of
            // spaces has a length above 0 and is sent.
            if (name.length() > 0) {
                answer(new Intent().putExtra("RESULT_CREATE_NEW_LABEL", name.getText().toString()));
            }
            return true;
        });
        List<Label> labels = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.label_picker_labels);
        list.setAdapter(adapter);
        // Taps can only come after the load has filled both lists, because the adapter is empty
        // until then.
        list.setOnItemClickListener((parent, view, position, id) ->
                answer(new Intent().putExtra("RESULT_LABEL_SELECTED", labels.get(position).getId())));
        // Runs on the io thread; the main-thread callback below is the only code that writes to
        // labels.
        disposables.add(Single.fromCallable(() -> Controller.getInstance().getLabels().getLabel(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    labels.addAll(collection.getLabels());
                    for (Label label : labels) {
                        adapter.add(label.getName());
                    }
                }, RxUtils.LOG_ERROR));
    }

    private void answer(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing cancels a load that is still running when the activity closes.
        disposables.clear();
        super.onDestroy();
    }
}
