/*
 * Binds a multiple-choice ListView to the plugin's device items and mirrors the plugin's item
 * player. It caches the player's item and status, updates them from ItemPlayerStatusChangeMessage
 * on the bus and redraws the rows to show each one's state. setListView must run before
 * reloadItems, getItemCount or getCheckedItems, because it creates the adapter. release undoes its
 * bus registration. The play button pauses or resumes the current item or starts a new one with
 * the whole list as its tracks.
 */
package com.gallavio.client.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.gallavio.android.activities.BaseSourceScreen;
import com.gallavio.android.music.PlaybackStateViews;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.transfer.upload.UploadRequest;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.MessageBus;

import java.util.ArrayList;
import java.util.List;

import pk.com.onecloud.cloud.R;

/**
 * The list of a source screen: the plugin's files on the device, each checkable, with a play
 * button that plays it, pauses or resumes it, and shows whether it plays.
 */
public class SourceViewController implements BusListener {

    protected final BaseSourceScreen screen;
    protected final MediaSourcePlugin plugin;
    protected ListView list;
    /**
     * Null until setListView runs.
     */
    private ArrayAdapter<UploadRequest> adapter;
    /**
     * The address of the player's item, compared with each row's address to find the one that
     * plays.
     */
    private String playerItem;
    /**
     * The player's status code, as listed in ItemPlayer.
     */
    private int playerStatus;

    /** A new list knows the one player's item and status, so a tap on a paused item resumes it. */
    public SourceViewController(BaseSourceScreen screen, MediaSourcePlugin plugin) {
        this.screen = screen;
        this.plugin = plugin;
        playerItem = plugin.getItemPlayer().getItem();
        playerStatus = plugin.getItemPlayer().getStatus();
    }

    public void setListView(ListView list) {
        this.list = list;
        Activity activity = screen.requireActivity();
        adapter = new ArrayAdapter<UploadRequest>(activity, R.layout.source_item, R.id.source_item_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates a row or reuses convertView, so everything below is set
                // again on every bind.
                View row = super.getView(position, convertView, parent);
                UploadRequest item = getItem(position);
                CheckedTextView name = row.findViewById(R.id.source_item_name);
                name.setText(item.getName());
                // Copies the check state from the list, because a reused row keeps its old state.
                name.setChecked(list.isItemChecked(position));
                // A new listener on each bind makes a reused row play its current item.
                row.findViewById(R.id.source_item_play).setOnClickListener(v -> play(item));
                String uri = item.getUri().toString();
                PlaybackStateViews state = new PlaybackStateViews(activity, row);
                // Example: a row that is not the player's item, or whose status is 0 or 3, shows
                // not playing, and status 2 shows playing. Any other status, 1 or -2, shows
                // preparing.
                if (!uri.equals(playerItem) || playerStatus == 0 || playerStatus == 3) {
                    state.showNotPlaying();
                } else if (playerStatus == 2) {
                    state.showPlaying();
                } else {
                    state.showPreparing();
                }
                return row;
            }
        };
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // In multiple choice the list toggles the check itself, and redrawing updates the
        // CheckedTextView.
        list.setOnItemClickListener((parent, view, position, id) -> adapter.notifyDataSetChanged());
        // From here on, status messages reach receiveMessage.
        MessageBus.getInstance().register(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
    }

    /** Stops following the player. */
    public void release() {
        MessageBus.getInstance().unregister(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
    }

    /**
     * Without clearing, the checks stay on positions that may now hold other items.
     */
    public void reloadItems(boolean clearSelection) {
        if (clearSelection) {
            list.clearChoices();
        }
        adapter.clear();
        adapter.addAll(loadItems());
    }

    protected List<UploadRequest> loadItems() {
        return plugin.getDeviceItems();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    /** The items the user checked. */
    protected List<UploadRequest> getCheckedItems() {
        // Collects the checked items in list order, and an empty list when none is checked.
        List<UploadRequest> checked = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (list.isItemChecked(i)) {
                checked.add(adapter.getItem(i));
            }
        }
        return checked;
    }

    public boolean isMenuDisabled() {
        return false;
    }

    /** Handles the screen's menu item; false when it is not this controller's. */
    public boolean onOptionsItemSelected(int itemId) {
        return false;
    }

    private void play(UploadRequest item) {
        ItemPlayer player = plugin.getItemPlayer();
        String uri = item.getUri().toString();
        // Decides from the cached status: same item playing pauses and same item paused resumes.
        // Anything else rebuilds the track list from every row's address, in order, and starts the
        // item.
        if (uri.equals(playerItem) && playerStatus == 2) {
            player.pause();
        } else if (uri.equals(playerItem) && playerStatus == 3) {
            player.resume();
        } else {
            List<String> tracks = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                tracks.add(adapter.getItem(i).getUri().toString());
            }
            player.setQueryResultHolder(new TrackList(tracks));
            player.setItem(uri);
            // A player that is not ready is started with play, and the activity must be a
            // ScreenListener or the cast throws. Otherwise the item is prepared.
            if (player.getStatus() == -2) {
                player.play((ScreenListener) screen.requireActivity());
            } else {
                player.prepare();
            }
        }
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // The cast holds because this controller registers for this message class only.
        ItemPlayer.ItemPlayerStatusChangeMessage change = (ItemPlayer.ItemPlayerStatusChangeMessage) message;
        playerItem = change.getItem();
        playerStatus = change.getStatus();
        // The adapter is redrawn on the UI thread, whichever thread delivered the message.
        screen.requireActivity().runOnUiThread(adapter::notifyDataSetChanged);
    }
}
