/*
 * Text view with only a context constructor, so code can create it but layout XML can't inflate
 * it.
 */
package com.gallavio.android.activities.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One family member in the family plugin's list.
 */
public class FamilyItemView extends AppCompatTextView {
    public FamilyItemView(Context context) {
        super(context);
    }
}
