/*
 * Lists the members of the label whose id the intent carries, one per row, in a ListView made in
 * code.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;

/** The members a label (extra "EXTRA_LABEL_ID" long) is shared with. */
public class AndroidLabelMembersScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as label id 0.
        Label label = Controller.getInstance().getLabels().getLabel(getIntent().getLongExtra("EXTRA_LABEL_ID", 0));
        ListView list = new ListView(this);
        // When no label is found, the list gets no adapter and stays empty.
        if (label != null) {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, label.getMembers()));
        }
        setContentView(list);
    }
}
