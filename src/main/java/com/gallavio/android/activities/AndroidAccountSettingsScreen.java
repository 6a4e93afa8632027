/*
 * Shows the account settings screen: a two-tab pager with personal info and storage, whose
 * starting tab can be chosen through the builder's TABID extra. onCreate builds the pager and tabs
 * and creates the controller. The controller gets this activity as its view and decides whether
 * leaving needs an unsaved-changes dialog, for both the toolbar up button and the back key. While
 * the screen is resumed it listens on the message bus for ProfileUpdatedMessage and asks the
 * controller to update the profile. The quota string survives recreation through the
 * saved-instance bundle.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.fragments.PersonalInfoFragment;
import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.ui.AccountSettingsScreen;
import com.gallavio.ui.common.ScreenBuilder;
import com.gallavio.util.Logger;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.MessageBus;

import core.client.common.localization.Localization;
import app.core.ui.storage.StorageFragment;

import com.google.android.material.tabs.TabLayout;

import pk.com.onecloud.cloud.R;

public class AndroidAccountSettingsScreen extends BasicScreenActivity implements AccountSettingsScreen, BusListener, TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Only saved and restored here; while null nothing is written to the saved state.
     */
    private String quota = null;
    /**
     * Read by isPersonalInfoModified and replaced by onAttachFragment whenever a
     * PersonalInfoFragment attaches.
     */
    private PersonalInfoFragment personalInfoFragment;

    /**
     * Created in onCreate, so the up, back and profile-update paths that use it must not run
     * before onCreate.
     */
    private AccountSettingsScreenController controller;

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppInitializer appComponent;
    private Localization stringsProvider;

    /**
     * Helps building an AccountSettingsScreen and sets which tab it should
     * display.
     */
    public static class AccountSettingsScreenBuilder extends ScreenBuilder {

        protected AccountSettingsScreenBuilder(Class klass) {
            super(klass);
        }

        public static AccountSettingsScreenBuilder forClass(Class klass) {
            return new AccountSettingsScreenBuilder(klass);
        }

        /**
         * @return the builder
         */
        public AccountSettingsScreenBuilder withTab(int selectedTab) {
            // onResume reads this key and passes it to getTabAt, so it should be 0 for personal
            // info or 1 for storage, matching the adapter's page order.
            this.bundle.putInt("TABID", selectedTab);
            return this;
        }

    }

    public static AccountSettingsScreenBuilder createBuilder() {
        return AccountSettingsScreenBuilder.forClass(AndroidAccountSettingsScreen.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationAnalytics.handleClickIntent(getIntent());

        setContentView(R.layout.actaccountsettings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Keeps the keyboard closed when the screen opens, even though the personal info tab has
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        appComponent = AppInitializer.getInstance(this);
        stringsProvider = appComponent.getLocalization();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tablayout);

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tabs are built from the adapter's count and page titles, so the adapter must be set
        // on the pager first.
        tabLayout.setupWithViewPager(viewPager);

        // Page swipes reach onPageSelected, which hides the keyboard through onTabChanged.
        viewPager.setOnPageChangeListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(stringsProvider.getString("accountsettings_title"));


        // The controller is given this screen as its view, and the profile fields repository is
        // refreshed so the personal info tab shows current data.
        controller = new AccountSettingsScreenController(appComponent.getController(), this);
        appComponent.getController().getProfileFieldsRepository().refresh();
        // This instance is only a fallback until the pager attaches its own PersonalInfoFragment;
        // onAttachFragment then replaces it. A fragment restored after a recreation has attached
        // already, in super.onCreate, and is kept.
        if (personalInfoFragment == null) {
            personalInfoFragment = new PersonalInfoFragment();
        }

        if (savedInstanceState != null) {
            // Restores the value written under the same key in onSaveInstanceState.
            quota = savedInstanceState.getString("quota");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PersonalInfoFragment) {
            personalInfoFragment = (PersonalInfoFragment) fragment;
        }
    }

    /**
     * Handles back menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns true in both branches, so the up press is consumed here and the default
                // up navigation never runs.
                if (controller.hasUnsavedChanges()) {
                    controller.showUnsavedChangesDialog();
                } else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }


    @Override
    public void goBack() {
        // runOnUiThread runs the call at once when already on the UI thread and otherwise posts
        // it, so goBack can be called from any thread.
        runOnUiThread(() -> onBackPressed());
    }

    public void requestProfileUpdate() {
        Logger.debug("AndroidAccountSettingsScreen", "_______________-------------------------______________________________");
        // Triggered from receiveMessage each time a ProfileUpdatedMessage arrives while the screen
        // is resumed.
        controller.updateProfile(stringsProvider.getString("accountsettings_update_profile_message"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means profile updates are handled only
        // while the screen is in the foreground.
        MessageBus.getInstance().register(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);

        //Getting extras from Intent and show selected tab.
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("TABID")) {
            int tab = extra.getInt("TABID");
            // onResume runs on every return to the screen, so the extra is removed after use to
            // keep later resumes from jumping back to this tab.
            tabLayout.getTabAt(tab).select();
            //removing the consumed TABID extra from the Intent.
            extra.remove("TABID");
            // getExtras hands back a copy of the extras, so the edited bundle has to be written
            // back for the removal to take effect.
            getIntent().replaceExtras(extra);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageBus.getInstance().unregister(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);
    }

    @Override
    public void receiveMessage(BusMessage message) {
        if (message instanceof AccountSettingsScreenController.ProfileUpdatedMessage) {
            requestProfileUpdate();
        }
    }


    @Override
    public boolean isPersonalInfoModified() {
        // With no fragment reference the screen reports no changes.
        return personalInfoFragment != null && personalInfoFragment.isModified();
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
        // A page change hides the soft keyboard; the tab id is not used by onTabChanged, so null
        // is passed.
        onTabChanged(null);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID;
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Hides the soft keyboard when the selected tab changes.
     */
    @Override
    public void onTabChanged(String tabId) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is handled here, so one press gives one unsaved-changes check;
        // the key-down still goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (controller.hasUnsavedChanges()) {
                    controller.showUnsavedChangesDialog();
                } else {
                    onBackPressed();
                }
                // Consuming the up event stops the default back handling from also finishing the
                // activity.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the quota
        if (quota != null) {
            // Nothing is stored for a null quota, so the restore in onCreate leaves the field
            // null.
            outState.putString("quota", quota);
        }
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    /**
     * Page order: 0 is personal info, 1 is storage. getCount, getItem and getPageTitle must agree
     * on it.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each new PersonalInfoFragment created by the pager passes through
                    // onAttachFragment, which makes it the instance checked for modifications.
                    return new PersonalInfoFragment();
                case 1:
                    return new StorageFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Used by setupWithViewPager as the tab labels.
                    return stringsProvider.getString("personal_info_title_fragment");
                case 1:
                    return stringsProvider.getString("storage_title_fragment");
            }
            return null;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}
