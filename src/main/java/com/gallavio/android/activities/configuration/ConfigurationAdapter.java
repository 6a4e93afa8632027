/*
 * RecyclerView adapter over configuration items. Each row uses the platform's one-line list
 * layout, whose root is a TextView that shows the item's title, and a tap runs the item's click
 * action. The list is kept, not copied, so later changes to it show only after a notify call on
 * the adapter.
 */
package com.gallavio.android.activities.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.core.presentation.configuration.ConfigurationItem;

import java.util.List;

/**
 * The settings rows: each shows its item's title, and a tap runs the item.
 */
public class ConfigurationAdapter extends RecyclerView.Adapter<ConfigurationAdapter.Row> {

    /**
     * Plain holder; rows keep nothing beyond their view.
     */
    static class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }
    }

    private final List<ConfigurationItem> items;

    public ConfigurationAdapter(List<ConfigurationItem> items) {
        this.items = items;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        ConfigurationItem item = items.get(position);
        ((TextView) row.itemView).setText(item.getTitle());
        // The listener is set again on every bind, so a recycled row runs the item now bound to
        // it.
        row.itemView.setOnClickListener(v -> item.getOnClick().run());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
