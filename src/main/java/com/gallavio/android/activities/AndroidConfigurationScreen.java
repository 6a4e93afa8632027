/*
 * Shows a scrolling list of configuration entries supplied by a presenter and opens the web pages
 * the presenter asks for. onCreate sets the layout, builds the presenter from the injected
 * repository, settings and features, sets up the action bar, then binds the list. The list
 * subscribes to the presenter's item stream on the main thread and refills the adapter's backing
 * list on each non-empty emission. The subscription is registered with getDisposables().
 * openWebPage is the ConfigurationView callback that builds a PrivacyWebViewScreen intent and
 * starts it through the injected activity launcher.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.configuration.ConfigurationAdapter;
import com.gallavio.android.activities.view.ListSpacingDecoration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ConfigurationPresenter;
import com.gallavio.ui.privacy.PrivacyWebViewScreen;
import com.gallavio.util.RxUtils;

import common.core.injection.DependencyProvider;
import common.core.presentation.configuration.ConfigurationView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import pk.com.onecloud.cloud.R;

public class AndroidConfigurationScreen extends BaseActivity implements ConfigurationView {

    /**
     * Assigned in initPresenter during onCreate, and it must be set before bindConfigurationList
     * subscribes to it.
     */
    private ConfigurationPresenter presenter;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CONFIGURATION_SCREEN_ID;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_configuration_screen);

        // initPresenter must run before bindConfigurationList, because the subscription
        // dereferences presenter; swapping the two calls would throw a NullPointerException.
        initPresenter();

        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow and
        // title are set only when one exists.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getString(R.string.menu_configuration));
        }

        bindConfigurationList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it behaves like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void bindConfigurationList() {
        RecyclerView recyclerView = findViewById(R.id.configuration_page_recyclerview);
        // If the layout has no such view, nothing is bound and the presenter's stream is never
        // subscribed.
        if (recyclerView != null) {
            // The adapter is built around this same list object, so the later clear and addAll are
            // what it shows once notified.
            List items = new ArrayList<>();
            ConfigurationAdapter adapter = new ConfigurationAdapter(items);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new ListSpacingDecoration(this));

            // observeOn moves delivery to the main thread because the adapter and RecyclerView may
            // only be touched there; errors go to RxUtils.LOG_ERROR.
            getDisposables().add(presenter.getConfigurationItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listValue -> {
                                // An empty emission keeps the previous items on screen; for
                                // example, emissions [a, b] and then [] leave a and b displayed.
                                if (!listValue.isEmpty()) {
                                    items.clear();
                                    items.addAll(listValue);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            , RxUtils.LOG_ERROR));
        }
    }

    private void initPresenter() {
        presenter = new ConfigurationPresenter(
                this,
                DependencyProvider.provideConfigurationRepository(this),
                DependencyProvider.provideConfigurationSettings(),
                DependencyProvider.provideConfigurationFeatures());
    }

    @Override
    public void openWebPage(String title, String link) {
        // The link and title are carried in the built intent, and the start goes through the
        // injected launcher rather than a direct startActivity.
        PrivacyWebViewScreen.Builder builder = PrivacyWebViewScreen.newBuilder();
        builder.setLink(link);
        builder.setTitle(title);

        Intent intent = builder.build(this);
        DependencyProvider.provideActivityLauncher().launch(this, intent);
    }
}
