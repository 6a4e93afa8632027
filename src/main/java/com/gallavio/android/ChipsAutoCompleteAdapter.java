/*
 * Fills an auto-complete dropdown with rows from a cursor of contact search results. The filter's
 * background query passes the typed text to ContactSearch.search. newView inflates each row once
 * and keeps its two text views in a holder tag, and bindView fills them from the display_name and
 * data1 columns. convertToString turns a chosen row into its data1 value for the text field.
 */
package com.gallavio.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import pk.com.onecloud.cloud.R;

public class ChipsAutoCompleteAdapter extends CursorAdapter
        implements Filterable {

    private Context context;

    public ChipsAutoCompleteAdapter(Context context,
                                    Cursor c) {
        // false turns off automatic requery, so new results arrive only through the filter's
        // query.
        super(context, c, false);

        this.context = context;
    }

    @Override
    public void bindView(View view, Context context,
                         Cursor cursor) {

        DropdownViewHolder holder =
                (DropdownViewHolder) view.getTag();
        String name = cursor.getString(
                cursor.getColumnIndex(
                        "display_name"));

        String attribute =
                cursor.getString(cursor.getColumnIndex(
                        "data1"));

        // A null column value is shown as empty text.
        holder.name.setText(name == null ? "" : name);
        holder.attribute.setText(attribute == null ? "" : attribute);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        final int columnIndex = cursor
                .getColumnIndex("data1");
        // The data1 value, not the display name, becomes the text inserted when a suggestion is
        // chosen.
        return cursor.getString(columnIndex);
    }

    @Override
    public View newView(Context context, Cursor cursor,
                        ViewGroup parent) {

        final LayoutInflater layoutInflater =
                LayoutInflater.from(context);
        final View view = layoutInflater.inflate(
                R.layout
                    .chipsmultiautocompleteviewdropdownlistitems,
                parent, false);

        final DropdownViewHolder holder =
                new DropdownViewHolder();

        holder.name =
                view.findViewById(R.id.name);

        holder.attribute =
                view.findViewById(R.id.attribute);
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(
            CharSequence constraint) {

        // A null constraint is passed on to the search as null.
        String query = (constraint != null ?
                constraint.toString() : null);

        return ContactSearch.search(
                context,
                query);
    }

    public static class DropdownViewHolder {
        public TextView name;
        public TextView attribute;
    }

}
