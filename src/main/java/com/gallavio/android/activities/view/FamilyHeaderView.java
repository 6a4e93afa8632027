/*
 * Text view with only a context constructor, so code can create it but layout XML can't inflate
 * it.
 */
package com.gallavio.android.activities.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The header of the family plugin's list.
 */
public class FamilyHeaderView extends AppCompatTextView {
    public FamilyHeaderView(Context context) {
        super(context);
    }
}
