/*
 * Shows the items of one source plugin in a fragment. onCreate looks up the plugin for the
 * subclass's source id. onCreateView hands the list view to a view controller that the subclass
 * creates on first use, and onViewCreated fills the list. reloadItems is the one refresh path: it
 * reloads through the view controller, switches between the list and a placeholder, and
 * invalidates the options menu so it is prepared again. Menu selections go to the view controller
 * first, and the view controller is released when the fragment is destroyed.
 */
package com.gallavio.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SourceViewController;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.SourceScreen;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * A screen of the plugin of getSourceId(): its list, or a placeholder while the list is empty.
 */
public abstract class BaseSourceScreen extends Fragment implements SourceScreen {

    protected MediaSourcePlugin plugin;
    protected SourceViewController viewController;
    protected MenuItem primaryMenuItem;
    protected Localization localization;
    private ViewGroup placeholder;

    protected abstract SourceViewController createViewController();

    protected abstract int getSourceId();

    protected abstract void updateMenuItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Controller controller = Controller.getInstance();
        // The cast expects the registry to return a MediaSourcePlugin for this id; any other
        // plugin type throws ClassCastException here.
        plugin = (MediaSourcePlugin) controller.getPluginRegistry().getPlugin(getSourceId());
        localization = controller.getLocalization();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.source_screen, container, false);
        placeholder = view.findViewById(R.id.source_placeholder);
        // The first call to getViewController creates the controller, so createViewController runs
        // here at the latest, after onCreate has set plugin and localization.
        getViewController().setListView(view.findViewById(R.id.source_list));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is filled here, not in onCreate, because reloadItems uses placeholder, which is
        // null until the view is inflated.
        reloadItems(false);
    }

    public SourceViewController getViewController() {
        // Lazy creation lets every lifecycle method share one controller, whichever of them asks
        // first.
        if (viewController == null) {
            viewController = createViewController();
        }
        return viewController;
    }

    /** The plugin, which scans the device for new content. */
    public SourcePlugin getRefreshablePlugin() {
        return plugin;
    }

    public Context getUiContext() {
        return requireContext();
    }

    /** Lists the items anew, showing the placeholder when there are none. */
    public void reloadItems(boolean clearSelection) {
        getViewController().reloadItems(clearSelection);
        // The count is read after the reload, so it reflects the new items. With 0 items the
        // placeholder shows; with 1 or more it is hidden.
        boolean empty = getViewController().getItemCount() == 0;
        // Old placeholder views are removed each time, so repeated reloads of an empty list do not
        // stack copies of the placeholder layout.
        placeholder.removeAllViews();
        if (empty) {
            populatePlaceholder(placeholder);
        }
        placeholder.setVisibility(empty ? View.VISIBLE : View.GONE);
        // requireActivity throws when the fragment is detached, so reloadItems is meant only for
        // an attached fragment.
        requireActivity().invalidateOptionsMenu();
    }

    protected void populatePlaceholder(ViewGroup parent) {
        // The layout is inflated into parent and the labels are then looked up under parent;
        // reloadItems has already emptied parent, so only one title and one text are found.
        View.inflate(getUiContext(), R.layout.sourceviewplaceholder, parent);
        ((TextView) parent.findViewById(R.id.sourceviewplaceholder_lblTitle)).setText(localization.getString("source_placeholder_title"));
        ((TextView) parent.findViewById(R.id.sourceviewplaceholder_lblPlaceholder)).setText(localization.getString("source_placeholder_text"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.source_screen, menu);
        // primaryMenuItem stays null until the options menu has been created.
        primaryMenuItem = menu.findItem(R.id.menuid_primary);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view controller gets the item id first; the default handling runs only when it
        // returns false.
        return getViewController().onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy. If no controller was made yet, this call creates one,
        // so a controller is always released.
        getViewController().release();
        super.onDestroy();
    }
}
