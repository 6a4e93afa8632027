/*
 * Lists folders under the app's external files directory and returns the tapped one as the
 * activity result. The root comes first, then its direct subfolders in whatever order listFiles
 * gives them. The result intent carries the chosen File as a serializable extra beside a false
 * flag, and the activity then finishes, so a tap ends the screen.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The save-to folder picker, plainest form: the app's folder on the phone and the folders in it;
 * a tap sends the user back with it ("RESULT_PATH_SELECTED", not forced: "PARAM_BWS_FORCED").
 */
public class SaveToActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File root = getExternalFilesDir(null);
        List<File> folders = new ArrayList<>();
        folders.add(root);
        // listFiles gives null when the root can't be listed, and then only the root is offered.
        File[] children = root.listFiles(File::isDirectory);
        if (children != null) {
            folders.addAll(Arrays.asList(children));
        }
        ListView list = new ListView(this);
        // ArrayAdapter shows each File by toString, which is its path.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH_SELECTED", folders.get(position))
                    .putExtra("PARAM_BWS_FORCED", false));
            finish();
        });
        setContentView(list);
    }
}
