package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import pk.com.onecloud.cloud.R;

/**
 * The label picker, plainest form: the user names a new label and is sent back with it
 * ("RESULT_CREATE_NEW_LABEL").
 */
public class LabelPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText name = new EditText(this);
        name.setHint(R.string.label_picker_new_label);
        name.setSingleLine();
        name.setOnEditorActionListener((v, actionId, event) -> {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_CREATE_NEW_LABEL", name.getText().toString()));
            finish();
            return true;
        });
        setContentView(name);
    }
}
