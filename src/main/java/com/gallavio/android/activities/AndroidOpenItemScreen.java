/*
 * Shows one item at a time from a query result in a swipeable pager, with an action bar, an
 * options menu, play controls and a details panel, and hands all item logic to an
 * OpenItemController. onCreate reads the intent extras (plugin id, query result provider,
 * previewer option), builds the controller in createController, registers this activity as its
 * screen, builds the views in initUi and fills the pager from the provider's cursor. The
 * controller then calls back through the OpenItemScreen methods, such as refreshItems,
 * updateDetails, showPlayButton and onActionBarHidden, often from background threads, so those
 * methods post their view work with runOnUiThread. User input goes the other way: page selection
 * and the previous and next buttons start new threads that call into the controller. The activity
 * keeps shared state for the action bar and share menu flags, the selected page index, the last
 * scroll state and drag start page, and a cache of the last shown details.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.data.EventExtras;
import com.gallavio.analytics.extras.values.ItemTypeMapper;
import com.gallavio.analytics.tracker.ScreenTracker;
import com.gallavio.android.ActivityWatcher;
import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.DisplayUtils;
import com.gallavio.android.LabelIntentHandler;
import com.gallavio.android.activities.view.GallavioSubsamplingScaleImageView;
import com.gallavio.android.activities.view.SourceHolderViewPager;
import com.gallavio.android.cast.CastProvider;
import com.gallavio.android.cast.ShareMenuHelper;
import com.gallavio.client.controller.AndroidQueryResultProvider;
import com.gallavio.client.controller.Cast;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.OpenItemController;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.Table;
import com.gallavio.client.storage.ItemEnumeration;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.ui.ActionBarVisibilityChangedMessage;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.FileSaveHandler;
import com.gallavio.functional.Optional;
import com.gallavio.platform.imaging.BitmapUtils;
import com.gallavio.platform.query.CursorQueryResult;
import com.gallavio.util.bus.MessageBus;
import com.gallavio.util.ObjectUtils;
import com.gallavio.util.Logger;
import com.gallavio.util.ProgressInfo;

import core.client.common.localization.Localization;
import core.client.sdk.playback.PlaybackFactory;
import app.media.source.plugin.MediaPlugin;
import core.client.common.plugins.PluginRegistry;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import pk.com.onecloud.cloud.R;

/**
 * Acts as the screen, the pager page listener and the image event listener at once; most gesture
 * callbacks below only return fixed values.
 */
public class AndroidOpenItemScreen extends BaseActivity implements OpenItemScreen, GestureDetector.OnGestureListener,
        ViewPager.OnPageChangeListener, GallavioSubsamplingScaleImageView.OnImageEventListener {

    protected ImageButton nextButton;
    protected ImageButton previousButton;
    /**
     * Menu icons are loaded in onCreateOptionsMenu; onDestroy releases only the delete and save
     * icons.
     */
    private Drawable deleteIcon;
    private Drawable saveIcon;
    private Drawable addToLabelIcon;
    private Drawable removeFromLabelIcon;
    protected TextView titleView;
    protected ImageView playButton;
    protected RelativeLayout playLayout;
    protected TextView unplayableLabel;
    protected ProgressBar progressBar;

    // Controller
    protected OpenItemController screenController;
    /**
     * App-wide controller from AppInitializer; it is attached to each screen controller and
     * supplies the display manager and localization used for warnings.
     */
    protected Controller controller;

    // The plugin of the items shown by this screen
    protected MediaPlugin refreshablePlugin;

    /**
     * The three icon sizes are converted in onCreate from 50, 250 and 200 dip, so their pixel
     * values depend on the device density.
     */
    protected int smallIconSize;
    protected int largeIconSize;
    protected int mediumIconSize;

    protected Localization textResources;

    /**
     * Obtained in onCreate from CastProvider and used for volume keys, item preparation and
     * casting.
     */
    private Cast castManager;

    /**
     * Stays null until onCreateOptionsMenu runs; setDownloadIconVisible returns early while it is
     * null.
     */
    protected Menu optionsMenu;
    private GallavioSubsamplingScaleImageView imagePreview;
    private SourceHolderViewPager viewPager;
    private OpenItemPagerAdapter pagerAdapter;
    /**
     * Timestamp in milliseconds, set in onCreate and on every navigate call; backward navigation
     * in multi-select mode within 3000 ms of it stays on the items.
     */
    private long lastInteractionTime;
    protected RelativeLayout infoPanel;
    /**
     * Non-null exactly while the listener is attached to the app bar: onResume installs it and
     * onPause removes it and clears this field.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    private static final String TAG_LOG = "AndroidOpenItemScreen";
    /**
     * 6 * 1000 = 6000 ms, the delay handed to hideActionBarAfter when the options menu closes.
     */
    private static final int ACTION_BAR_TIMEOUT_MILLIS = 6 * 1000;

    protected AndroidQueryResultProvider queryResultProvider;

    protected ViewGroup detailsContainer;

    /**
     * Set to false by initUi when the playback start position is not 0, so the first
     * onPageSelected does not call onItemSelected; onPageSelected sets it back to true.
     */
    private boolean pageSelectionEnabled = true;

    // The last scroll state reported by the ViewPager
    private int lastScrollState = ViewPager.SCROLL_STATE_IDLE;

    // The page the user's last drag started on
    private int dragStartItem = -1;

    /**
     * Index of the selected page, written by onPageSelected and read by onBackPressed to find the
     * registered fragment.
     */
    private int currentItemIndex = 0;

    /**
     * These six fields hold the details last passed to updateDetails, so that a call with
     * identical values can skip the UI refresh.
     */
    private String itemName = null;
    private Vector<String> labelNames = new Vector<String>();
    private Vector<String> folderNames = new Vector<String>();
    private String mediaStoreUri = null;
    private String[] metadataInfo = null;
    private boolean showHint = false;

    /**
     * Set by the menu visibility listener to whether the options menu is open; showActionBar and
     * navigate reset it to false.
     */
    private boolean actionBarVisible = false;
    /**
     * Set by updateShareState when the opened submenu belongs to the share item;
     * performShareFromMenu needs both this flag and actionBarVisible.
     */
    private boolean shareMenuVisible = false;

    /**
     * When true, onPageScrollStateChanged wraps a drag past the first or last page to the other
     * end.
     */
    protected boolean circularPaging = false;

    /**
     * Taken from the intent extras when present; while empty, createPreviewerOption builds a new
     * default PreviewerOption on each call.
     */
    private Optional<PreviewerOption> previewerOption = Optional.empty();

    /**
     * Returns the QueryResult for the current item in the viewPager page.
     *
     * @return the query result positioned on the current item
     */
    private CursorQueryResult getCurrentItemQueryResult() {
        //item in viewport
        int idx_fragment = viewPager.getCurrentItem();

        // Stays -1 when the page has no fragment, the fragment has no arguments or the lookup
        // fails, because every exception is swallowed.
        long item_viewport_id = -1;
        try {
            item_viewport_id = pagerAdapter.getFragmentAt(idx_fragment).getArguments().getLong("item_id");
        } catch (Exception e) {
            //no problem
        }

        // The provider is given the page's item id before it builds the query result, so
        // refreshItems works with a result tied to the page in view.
        queryResultProvider.setItemId(item_viewport_id);
        return (CursorQueryResult) queryResultProvider.getQueryResult(getApplicationContext());
    }

    /**
     * Returns false when the adapter, the pager or the current page's fragment is missing;
     * otherwise it returns the fragment's editing state.
     */
    private boolean isCurrentPageEditing() {
        if (pagerAdapter != null && viewPager != null) {
            OpenItemFragment openItemFragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (openItemFragment == null) {
                return false;
            }
            return openItemFragment.isEditing();
        }
        return false;
    }

    /**
     * Reopens the share submenu only when the options menu is open and its share submenu was the
     * one shown; the app bar layout listener calls this after a width change.
     */
    private void performShareFromMenu() {
        if (optionsMenu != null && shareMenuVisible && actionBarVisible) {
            optionsMenu.close();
            optionsMenu.performIdentifierAction(R.id.menuid_share, 0);
        }
    }

    private void clearActionBarTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Picks MediaPagerAdapter when the controller uses a media pager, with the controller's pager
     * config, and OpenItemPagerAdapter otherwise; both take the cursor, the plugin and a previewer
     * option.
     */
    private void setAdapterFromCursor(Cursor cursor) {
        if (screenController.usesMediaPager()) {
            pagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager(), cursor, refreshablePlugin,
                    screenController.getPagerConfig().getValue(), createPreviewerOption());
        } else {
            pagerAdapter = new OpenItemPagerAdapter(this, getSupportFragmentManager(), cursor, refreshablePlugin,
                    createPreviewerOption());
        }
        viewPager.setAdapter(pagerAdapter);
        // Calling onPageSelected directly records the cursor's position as currentItemIndex and
        // informs the controller on a background thread.
        onPageSelected(cursor.getPosition());
    }

    private void setInfoPanelVisible(boolean visible) {
        infoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void installLayoutListener() {
        // When the width of the app bar changes, the share menu is opened again
        // if it was visible.
        if (layoutChangeListener == null) {
            // Only a change of the right edge triggers the reopening; a layout pass that changes
            // just the height leaves the menu alone.
            layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (right != oldRight) {
                    performShareFromMenu();
                }
            };
            findViewById(R.id.appbar).addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * Returns whether the navigation is initialized by the controller.
     * Override it to change this.
     *
     * @return true by default
     */
    protected boolean shouldShowNavigation() {
        return true;
    }

    /**
     * Get the title of the add to label menu item.
     * Override this if you want to customize the title
     *
     * @return the title
     */
    protected String getAddToLabelText() {
        // The label text is filled with the plugin's name, or with an empty string when no plugin
        // was found in onCreate.
        return textResources.getLanguageWithParam("multiselect_btnAddToLabel",
                getPluginLabel(refreshablePlugin));
    }

    protected View getPreviewView() {
        return imagePreview;
    }

    /**
     * Get the previewerOption
     * Override this if you want to customize the previewerOption
     *
     * @return the previewer option
     */
    protected PreviewerOption createPreviewerOption() {
        // orElse builds its default argument on every call, so each adapter without an intent
        // option gets its own PreviewerOption.
        return previewerOption.orElse(new PreviewerOption());
    }

    @Override
    public void showActionBar() {
        // The visibility message is posted on the calling thread before the action bar work is
        // queued for the UI thread.
        MessageBus.getInstance().post(new ActionBarVisibilityChangedMessage(true));
        runOnUiThread(() -> {
            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.show();
            }
            // Clearing both flags makes performShareFromMenu do nothing until the menu is opened
            // again, so a later app bar relayout does not reopen the share submenu.
            actionBarVisible = false;
            shareMenuVisible = false;
        });
    }

    /**
     * Get the title of the remove from label menu item.
     * Override this if you want to customize the title
     *
     * @return the title
     */
    protected String getRemoveFromLabelText() {
        return textResources.getLanguageWithParam(
                "multiselect_btnRemoveFromLabel",
                getPluginLabel(refreshablePlugin));
    }

    @Override
    public void showShareTooltip() {
        // The share item's view exists only after the menu has been laid out; when it is missing,
        // no tooltip is shown.
        View shareMenuItem = findViewById(R.id.menuid_share);
        if (shareMenuItem != null) {
            getSupportActionBar().show();

            // Id 4 is the id that showTooltip passes to Tooltip.remove.
            Tooltip.Builder builder = new Tooltip.Builder(4);
            builder.anchor(shareMenuItem, Tooltip.Gravity.BOTTOM);
            // The tooltip closes on a touch anywhere without consuming it, or after 6000 ms.
            builder.closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 6000L);
            builder.withArrow(true);
            builder.text(textResources.getString("faces_detected_invite_to_share"));
            builder.withOverlay(true);
            builder.fitToScreen(false);
            builder.withStyleId(R.style.tool_tip_balloon_layout);
            Tooltip.make(this, builder.build()).show();
        }
    }

    /**
     * Get the text of the save menu item. Override this if
     * you want to customize the text
     *
     * @return the text
     */
    protected String getSaveText() {
        return textResources.getLanguageWithParam("multiselect_btnSave",
                getPluginLabel(refreshablePlugin));
    }

    @Override
    public void close() {
        // The info panel is hidden before the display manager is asked to hide this screen.
        setInfoPanelVisible(false);
        controller.getDisplayManager().hideScreen(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // While a cast session is connected and the current page is not being edited, the volume
        // keys control the cast device; both key down and key up are consumed, but only key down
        // changes the volume.
        if (castManager.isConnected() && !isCurrentPageEditing()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        castManager.volumeUp();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        castManager.volumeDown();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the image view used to show the preview.
     */
    protected GallavioSubsamplingScaleImageView getImagePreview() {
        return imagePreview;
    }

    @Override
    public void setDownloadIconVisible(final boolean visible) {
        // Computed on the calling thread before the UI work is posted; without a screen controller
        // the item counts as not external.
        final boolean externalService = screenController != null ? screenController.isFromExternalService() : false;
        if (Logger.isLoggable(Logger.TRACE)) {
            Logger.debug(TAG_LOG, () -> "setDownloadIconVisibile " + visible +
                    ". override this and leave visible if is it from external service: " + externalService);
        }
        runOnUiThread(() -> {
            if (optionsMenu == null) { //menu not existing yet
                return;
            }

            // update download icon
            MenuItem menuItem = optionsMenu.findItem(R.id.menuid_savetogallery);
            // For items from an external service the save item's visibility is left as it is.
            if (menuItem != null && !externalService) {
                menuItem.setVisible(visible);
            }
        });
    }

    @Override
    public void setZoomable(boolean isZoomable) {
        // Does nothing when there is no preview view.
        if (getImagePreview() != null) {
            getImagePreview().setZoomable(isZoomable);
        }
    }

    /**
     * Runs on worker threads started by the previous and next buttons. A positive pos opens the
     * next item. Zero or a negative pos opens the previous item, unless the controller is in
     * multi-select mode and more than 3000 ms passed since the last navigation; then the item is
     * closed and false is returned. Example: in multi-select, a back press 5000 ms after the last
     * one closes the item, one 2000 ms after it opens the previous item.
     */
    protected boolean navigate(final int pos) {
        boolean keepCurrentScreen = true; // default behavior

        long currentTime = System.currentTimeMillis();

        if (pos > 0) { //forward
            screenController.openNextItem();
        } else { //backward
            if (!screenController.isMultiSelect() || currentTime < lastInteractionTime + 3000) {
                keepCurrentScreen = true;
                screenController.openPreviousItem();
            } else { // no interaction for a while: leave the item
                keepCurrentScreen = false;

                screenController.closeItem();
            }
        }
        // The timestamp is updated after the decision, so the 3000 ms window is measured between
        // consecutive navigations.
        lastInteractionTime = currentTime;
        screenController.updateActions();

        // The flags belong to the UI thread, as in showActionBar.
        runOnUiThread(() -> {
            actionBarVisible = false;
            shareMenuVisible = false;
        });
        return keepCurrentScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the label picker arrive under either of two request codes; a picked label
        // and a request for a new label each go to their own LabelIntentHandler method.
        if (requestCode == 123 || requestCode ==
                Controller.ScreenID.LABEL_PICKER_SCREEN_ID.ordinal()) {
            // This request comes from the label picker so we get the selected
            // label if any
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("RESULT_LABEL_SELECTED")) {
                    getActivity();
                    LabelIntentHandler.handleLabelSelected(data, this, controller);
                } else if (data.hasExtra("RESULT_CREATE_NEW_LABEL")) {
                    getActivity();
                    LabelIntentHandler.handleNewLabel(data, this, controller);
                }

            }
            // Label picker results return here and never reach the save-to handling below.
            return;
        }

        // The save-to screen returns the chosen directory as a serializable File; the force flag
        // defaults to false when the extra is missing.
        if (requestCode == Controller.ScreenID.SAVE_TO_SCREEN_ID.ordinal()) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("RESULT_PATH_SELECTED")) {
                File targetDir = (File) data.getSerializableExtra("RESULT_PATH_SELECTED");
                Logger.trace(TAG_LOG, () -> "Selected path result: " + targetDir.getPath());
                if (screenController != null) {
                    FileSaveHandler fileUploadHandler = screenController.getFileSaveHandler();
                    if (fileUploadHandler != null) {
                        fileUploadHandler
                                .saveToPath(targetDir,
                                        AndroidOpenItemScreen.this,
                                        data.getBooleanExtra("PARAM_BWS_FORCED", false));
                    }
                }

            }
        }
    }

    /**
     * A fragment with its own back action consumes the press; otherwise the activity finishes with
     * the current position as its result.
     */
    @Override
    public void onBackPressed() {
        //delegate to composed screen
        OpenItemFragment activeFragment = null;
        if (pagerAdapter != null) {
            // Looks the fragment up by currentItemIndex among the adapter's registered fragments.
            activeFragment = (OpenItemFragment) pagerAdapter.getRegisteredFragment(currentItemIndex);
        }
        if (activeFragment != null && activeFragment.hasBackAction()) {
            // if back was delegated, the activeFragment catches it
            activeFragment.handleBackAction();
        } else goBackWithPosition();
    }

    /**
     * Acts only when this activity is still the controller's registered screen; otherwise the back
     * press does nothing.
     */
    private void goBackWithPosition() {
        // Check that we are the current screen.
        if (screenController.getScreen() == this) {
            // The controller is released before the result is set and the activity finishes.
            screenController.release();

            // A position of -1 means no RESULT_POSITION is returned. Example: leaving from page 3
            // sets RESULT_OK with RESULT_POSITION 3.
            int position = -1;
            if (viewPager != null) {
                position = viewPager.getCurrentItem();
            } else if (screenController != null) {
                // without a viewPager, use the position stored in the playback info
                Playback.PlaybackInfo playbackInfo = screenController.getPlaybackInfo();
                // Without a pager, the position comes from the controller's playback info, if it
                // has one.
                if (playbackInfo != null && playbackInfo.getPosition() != null) {
                    position = playbackInfo.getPosition();
                }
            }

            if (position >= 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESULT_POSITION", position);
                Intent intent = new Intent().putExtras(bundle);
                setResult(RESULT_OK, intent);
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            super.onConfigurationChanged(newConfig);
            // refresh the pages after a change of orientation
            if (pagerAdapter != null) {
                switch (newConfig.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                    case Configuration.ORIENTATION_PORTRAIT:
                        pagerAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and before initUi sets the content
        // view, because Android accepts feature requests only before content is set.
        requestWindowFeatures();

        super.onCreate(savedInstanceState);

        AppInitializer initializer = AppInitializer.getInstance(this);
        controller = initializer.getController();
        AndroidConfiguration androidConfiguration = initializer.getSettings();
        textResources = initializer.getLocalization();
        castManager = CastProvider.getInstance().getCast(this);

        // Converts 50, 250 and 200 dip to pixels for the small, large and medium icon sizes.
        smallIconSize = DisplayUtils.dipToPixels(50, this);
        largeIconSize = DisplayUtils.dipToPixels(250, this);
        mediumIconSize = DisplayUtils.dipToPixels(200, this);

        PluginRegistry sourcePlugins = initializer.getSourcePlugins();

        // Get the intent data
        Bundle extras = getIntent().getExtras();
        // Remains null unless a query result provider was passed, in which case no current item is
        // opened below.
        Long itemId = null;

        // Without extras the activity finishes at once and has no screen controller, so onResume
        // and onPostCreate do their null checks.
        if (extras != null) {
            // When the plugin id extra is missing, refreshablePlugin stays null; many methods
            // below check for that.
            if (extras.containsKey("REFRESHABLE_PLUGIN_ID_PARAM")) {
                refreshablePlugin = sourcePlugins.getPlugin(
                        extras.getInt("REFRESHABLE_PLUGIN_ID_PARAM"));
            } else {
                Logger.info(TAG_LOG, () -> "Missing source plugin id extra param");
            }

            if (extras.containsKey("OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM")) {
                queryResultProvider = (AndroidQueryResultProvider) extras.getParcelable(
                        "OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM");
            }

            // The previewer option extra is stored under the simple name of the PreviewerOption
            // class.
            if (extras.containsKey(PreviewerOption.class.getSimpleName())) {
                previewerOption = Optional.of((PreviewerOption)
                        extras.getSerializable(PreviewerOption.class.getSimpleName()));
            }
        } else {
            Logger.error(TAG_LOG, () -> "Missing Intent extras");
            finish();
            return;
        }
        ItemEnumeration queryResult = null;
        // The provider supplies both the start query result and the start item id;
        // createController then queries the same provider again for that id.
        if (queryResultProvider != null) {
            queryResult = queryResultProvider.getQueryResult(getApplicationContext());
            itemId = queryResultProvider.getItemId();

            screenController = createController(itemId);
        }

        // Without a controller no UI is built and no item is opened.
        if (screenController == null) {
            Logger.error(TAG_LOG, () -> "No controller! This screen needs a controller before being created");
        } else {
            if (queryResult != null) {
                screenController.setQueryResult(queryResult);
            }
            if (queryResultProvider != null) {
                screenController.setQueryResultProvider(queryResultProvider);
            }
            // Refresh is enabled only when the plugin exists and has a refresh handler.
            if (refreshablePlugin != null &&
                    refreshablePlugin.getRefreshHandler() != null) {
                screenController.enableRefresh();
            }

            // The screen is registered before the pages are set, navigation starts and the current
            // item opens, because all of them report back to this screen.
            screenController.setScreen(this);

            //builds the UI elements
            initUi(androidConfiguration);

            //sets the adapter only if a query result is available
            if (queryResult != null && viewPager != null) {
                // The provider's result is treated as a cursor-backed result; the cursor's
                // position marks the start item.
                CursorQueryResult cursorQueryResult = (CursorQueryResult) queryResult;
                setAdapterFromCursor(cursorQueryResult.getCursor());
                //posizionamento sull'item di partenza
                viewPager.setCurrentItem(cursorQueryResult.getCursor().getPosition());
            }

            if (previousButton != null) {
                // Navigation runs on a new thread per click, so the controller work stays off the
                // UI thread; navigate posts its flag reset back to it.
                previousButton.setOnClickListener(v -> new Thread(() -> navigate(-1)).start());
            }

            if (nextButton != null) {
                nextButton.setOnClickListener(v -> new Thread(() -> navigate(1)).start());
            }

            lastInteractionTime = System.currentTimeMillis();

            if (shouldShowNavigation()) {
                // The controller is told whether this is a fresh start (true) or a recreation with
                // saved state (false).
                screenController.initNavigation(savedInstanceState == null);
            }

            Logger.info(TAG_LOG, () -> "Screen fully initialized "
                    + String.valueOf(this));

            if (itemId != null) {
                screenController.openCurrentItem();
            }
        }

        if (getSupportActionBar() != null) {
            //show and hide of the ActionBar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            clearActionBarTitle();
            // Whenever the options menu closes, the action bar is scheduled to hide after 6000 ms;
            // actionBarVisible records whether the menu is open.
            getSupportActionBar().addOnMenuVisibilityListener(visibility -> {
                if (!visibility) {
                    //forces hide on navigation menu
                    screenController.hideActionBarAfter(ACTION_BAR_TIMEOUT_MILLIS);
                }
                actionBarVisible = visibility;
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        OpenItemFragment currentFragment = null;
        MenuInflater inflater = getMenuInflater();
        if (viewPager != null) {
            currentFragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        } else {
            inflater.inflate(R.menu.menu_openitemscreen, optionsMenu);
        }
        if (currentFragment == null || currentFragment.isEditing()) {
            inflater.inflate(R.menu.menu_singleitem_family, optionsMenu);
        } else {
            inflater.inflate(R.menu.menu_openitemscreen, optionsMenu);
        }

        deleteIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_delete);
        saveIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_save);
        Drawable shareIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_share);
        MenuItem shareItemMenu = ShareMenuHelper.getShareMenuItem(optionsMenu, castManager);
        boolean displayShareMenuItem = false;

        // Plugin ids 256, 512 and 2048 pick their own label icons; only 2048 turns the share item
        // on, and any other id gets the generic label icons.
        if (refreshablePlugin != null) {
            Logger.trace(TAG_LOG, () -> "refreshablePlugin id is: " + refreshablePlugin.getId());
            switch (refreshablePlugin.getId()) {
                case 256:
                    addToLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_add_to_label_photos);
                    removeFromLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_remove_from_label_photos);
                    break;
                case 512:
                    addToLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_add_to_label_music);
                    removeFromLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_remove_from_label_music);
                    break;
                case 2048:
                    addToLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_add_to_label);
                    removeFromLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_remove_from_label);
                    displayShareMenuItem = true;
                    break;
                default:
                    addToLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_add_to_label);
                    removeFromLabelIcon = getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_remove_from_label);
                    break;
            }
        }

        // Icons are applied only when the page is not being edited; while it is editing, the share
        // item is hidden.
        if (currentFragment == null || !currentFragment.isEditing()) {
            MenuItem deleteMenuItem;
            MenuItem saveMenuItem;
            MenuItem addToLabelMenuItem;
            MenuItem removeFromLabelMenuItem;
            DisplayUtils.prepareMenuIcon(addToLabelIcon);
            DisplayUtils.prepareMenuIcon(removeFromLabelIcon);
            DisplayUtils.prepareMenuIcon(shareIcon);

            DisplayUtils.prepareMenuIcon(deleteIcon);
            DisplayUtils.prepareMenuIcon(saveIcon);

            deleteMenuItem = optionsMenu.findItem(R.id.menuid_delete);
            if (deleteMenuItem != null) {
                deleteMenuItem.setIcon(deleteIcon);
            }

            saveMenuItem = optionsMenu.findItem(R.id.menuid_savetogallery);
            if (saveMenuItem != null) {
                saveMenuItem.setIcon(saveIcon);
            }

            removeFromLabelMenuItem = optionsMenu
                    .findItem(R.id.menuid_removefromlabel);
            if (removeFromLabelMenuItem != null) {
                removeFromLabelMenuItem.setIcon(removeFromLabelIcon);
            }

            addToLabelMenuItem = optionsMenu
                    .findItem(R.id.menuid_addtolabel);
            if (addToLabelMenuItem != null) {
                addToLabelMenuItem.setIcon(addToLabelIcon);
            }

        } else {
            // don't show any action buttons normally related to current
            // fragment
            displayShareMenuItem = false;
        }
        if (shareItemMenu != null) {
            shareItemMenu.setVisible(displayShareMenuItem);
        }
        // The menu exists at this point, so the controller can update its actions on it.
        screenController.updateActions();
        return true;
    }

    @Override
    public void onDestroy() {
        if (screenController != null && screenController.getScreen() == this) {
            screenController.release();
        }

        // Only the delete and save icons are released here.
        DisplayUtils.releaseDrawable(deleteIcon);
        DisplayUtils.releaseDrawable(saveIcon);

        ActivityWatcher.stopWatching(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG_LOG, () -> "onKeyDown " + keyCode + " " + event.getAction() + "(" + event.getCharacters() + ")");

        // The back key is handled by the current fragment first
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                pagerAdapter != null &&
                viewPager != null) {
            OpenItemFragment openItemFragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (openItemFragment == null) {
                return super.onKeyDown(keyCode, event);
            }
            boolean hasBackAction = openItemFragment.hasBackAction();

            if (getImagePreview() != null && hasBackAction) {
                openItemFragment.handleBackAction();
                // After the fragment handles back while not editing, the action bar timeout starts
                // again.
                if (!openItemFragment.isEditing()) {
                    // resets the timeout to hide action-bar icons
                    screenController.resetActionBarTimeout();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        updateShareState(menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            Logger.debug(TAG_LOG, () -> "intent.getExtras = " + intent.getExtras());
            Long id = (Long) intent.getExtras().get("id");
            Logger.debug(TAG_LOG, () -> "intent.getExtras.getid = " + id);
        } else {
            Logger.debug(TAG_LOG, () -> "intent.getExtras = " + intent.getExtras());
            return;
        }

        Long itemId = (Long) intent.getExtras().get("id");

        if (itemId != null) {
            screenController.openCurrentItem();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuid_delete:
                screenController.deleteItem();
                break;
            case R.id.menuid_share_via:
                screenController.shareVia();
                return false;
            case R.id.menuid_get_link:
                screenController.getLink();
                return false;
            case R.id.menuid_savetogallery:
                screenController.saveToGallery();
                break;
            case R.id.menuid_addtolabel:
                screenController.addToLabel();
                break;
            case R.id.menuid_removefromlabel:
                screenController.removeFromLabel();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (layoutChangeListener != null) {
            findViewById(R.id.appbar).removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        ActivityWatcher.stopWatching(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (screenController != null) {
            screenController.onScreenCreated();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean value = super.onPrepareOptionsMenu(menu);

        MenuItem savetogalleryMenuItem = menu
                .findItem(R.id.menuid_savetogallery);
        if (savetogalleryMenuItem != null) {
            savetogalleryMenuItem.setTitle(getSaveText());
            boolean isCopyToGalleryEmbedded = screenController.isCopyToGalleryEmbedded();
            // check if current item in a third party service

            boolean isFromExternalService = screenController != null ? screenController.isFromExternalService() : false;
            Logger.trace(TAG_LOG, () -> "item is from external service? " + isFromExternalService);
            // The save item is hidden when copying to the gallery is embedded, unless the item
            // comes from an external service; otherwise its visibility stays as set elsewhere.
            if (isCopyToGalleryEmbedded && !isFromExternalService) {
                savetogalleryMenuItem.setVisible(false);
            }
        }

        MenuItem addToLabelMenuItem = menu.findItem(R.id.menuid_addtolabel);
        if (addToLabelMenuItem != null) {
            addToLabelMenuItem.setTitle(getAddToLabelText());
        }

        MenuItem removeFromLabelMenuItem = menu
                .findItem(R.id.menuid_removefromlabel);
        if (removeFromLabelMenuItem != null) {
            Label currentLabel = screenController.getCurrentLabel();
            removeFromLabelMenuItem.setTitle(getRemoveFromLabelText());
            // If the current label is not null and supports removal of items
            // then the menu option is shown.
            boolean showRemoveOption = false;
            // The remove item is shown only when the current label exists and supports removing
            // items.
            if (currentLabel != null
                    && currentLabel.isSupported(Label.Capability.REMOVE_ITEMS_FROM_LABEL)) {
                showRemoveOption = true;
            }
            removeFromLabelMenuItem.setVisible(showRemoveOption);
        }
        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a controller onCreate built no UI, so there is no app bar and no item.
        if (screenController != null) {
            installLayoutListener();
            // Lets the cast manager prepare the current item with the screen's plugin.
            castManager.prepareItem(refreshablePlugin, screenController.getCurrentItem());
        }
    }

    /**
     * Enables or disables wrapping between the first and last pages.
     */
    public void setCircularPaging(boolean circularPaging) {
        this.circularPaging = circularPaging;
    }

    /**
     * Refreshes the items for the ViewPager after downloading remote items.
     */
    @Override
    public void refreshItems() {
        //current item index in viewport
        int current_item_index = viewPager.getCurrentItem();

        // The record is read before the refresh, and handleMediaAction later uses this record.
        ItemRecord item_record = screenController.getCurrentItem();

        CursorQueryResult cqr = getCurrentItemQueryResult();
        // move the new cursor to the current position
        if (cqr.getCursor() != null && cqr.getCursor().isBeforeFirst() && current_item_index <= cqr.getCursor().getCount()) {
            if (current_item_index == cqr.getCursor().getCount()) {
                current_item_index -= 1;
            }
            cqr.getCursor().moveToPosition(current_item_index);
        }

        final Cursor cursor = cqr.getCursor();

        // When no items are left, the screen closes instead of building a new adapter.
        if (cursor == null || cursor.getCount() == 0) {
            close();
        } else {
            // The position is read on this thread before the adapter work is posted, so the UI
            // restores this exact page.
            final int position = cursor.getPosition();

            //set the new controller QueryResult
            screenController.setQueryResult(cqr);

            runOnUiThread(() -> {
                //set the new adapter
                setAdapterFromCursor(cursor);
                //restore the position
                viewPager.setCurrentItem(position, false);
                // The controller learns of the refresh only after the new adapter is set and the
                // page is restored.
                screenController.onItemsRefreshed();
            });
            handleMediaAction(item_record);
        }
    }

    @Override
    public void showTooltip() {
        // Removes the tooltip with id 4 that showShareTooltip created.
        runOnUiThread(() -> Tooltip.remove(AndroidOpenItemScreen.this, 4));
    }

    /**
     * Any failure, such as one thrown when content has already been set, is logged at trace level
     * and ignored.
     */
    protected void requestWindowFeatures() {
        try {
            supportRequestWindowFeature(Window.FEATURE_PROGRESS);
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } catch (Exception e) {
            Logger.trace(TAG_LOG, () -> "Failed to request window features", e);
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.OPEN_ITEM_SCREEN_ID;
    }

    @Override
    public void onActionBarTapped() {
        if (!getSupportActionBar().isShowing()) {//hidden
            //reset timeout
            screenController.resetActionBarTimeout();
        } else if (getSupportActionBar().isShowing() && !actionBarVisible) {
            screenController.restartActionBarTimeout();
        }
    }

    @Override
    public void pasteColor(int color) {
        Logger.debug(TAG_LOG, () -> "Pasting color " + color);

        runOnUiThread(new PasteColorTask(this, color));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onActionBarHidden() {
        MessageBus.getInstance().post(new ActionBarVisibilityChangedMessage(false));
        runOnUiThread(() -> {
            if (pagerAdapter != null) {
                OpenItemFragment itemFragment = (OpenItemFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
                if (itemFragment != null && itemFragment.isDrawing()) {
                    screenController.extendActionBarTimeout();
                    return;
                }
            }
            if (refreshablePlugin != null && !actionBarVisible &&
                    screenController.canHideActionBar() && getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        });
    }

    @Override
    public void onPageSelected(final int position) {
        // currentItemIndex and pageSelectionEnabled are read and written here, on the UI thread;
        // only the controller work runs on a new thread.
        Logger.debug(TAG_LOG, () -> "onPageSelected() position:" + position + " item_no:" + currentItemIndex);

        // The flag is read before it is reset, so only one selection is skipped. Example: with
        // start position 3, initUi clears the flag, setAdapterFromCursor calls this with 3,
        // onItemSelected is skipped, updateActions still runs and the flag is true again.
        final boolean selectionEnabled = pageSelectionEnabled;
        currentItemIndex = position;
        pageSelectionEnabled = true;
        new Thread(() -> {
            if (selectionEnabled) {
                screenController.onItemSelected(position);
            }
            screenController.updateActions();
        }).start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager.OnPageChangeListener onPageChangeListener = viewPager.getOnPageScrollListener();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }

        int previous_state = lastScrollState;
        lastScrollState = state;
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Each new drag records its start page; onPageScrolled clears it if the page then
            // moves.
            dragStartItem = viewPager.getCurrentItem();
        }

        // A scroll has just ended on a page
        boolean scrollEnded = (previous_state == ViewPager.SCROLL_STATE_DRAGGING ||
                previous_state == ViewPager.SCROLL_STATE_SETTLING) && lastScrollState ==
                ViewPager.SCROLL_STATE_IDLE;

        // Wraps at the ends, and only once a drag that never moved the page (onPageScrolled) has
        // come to rest on the end page it started on, that is a drag past the end. With 5 pages,
        // dragging past page 0 jumps to page 4, and dragging past page 4 jumps to page 0; the
        // jump's own settling does not wrap again.
        if (circularPaging) {
            int item = viewPager.getCurrentItem();
            // Needs the current page at an end, a scroll that has just come to rest, and the same
            // page where the drag started.
            if ((item == 0 || item == pagerAdapter.getCount() - 1) && scrollEnded && item == dragStartItem) {
                item = (item == 0) ? pagerAdapter.getCount() - 1 : 0;
                viewPager.setCurrentItem(item);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A drag that moves the page goes toward a neighbour, not past an end: it does not wrap.
        if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels != 0) {
            dragStartItem = -1;
        }
    }

    @Override
    public void onImageSizeChanged(final int width, final int height) {
        //not used at the moment
    }

    /**
     * Shows the details of the item. Does nothing here, override it to
     * show them.
     */
    protected void showDetails(String name, Long size, Vector<String> labelNames,
                               Vector<String> folderNames, final String mediaStoreUri, final String[] metadataInfo,
                               final boolean showHint) {
        // not needed

    }

    @Override
    public void updateDetails(String name, Long size, Vector<String> labelNames,
                              Vector<String> folderNames, String mediaStoreUri, String[] metadataInfo, boolean showHint) {
        if (ObjectUtils.areEqual(itemName, name)
                && ObjectUtils.areEqual(this.labelNames, labelNames)
                && ObjectUtils.areEqual(this.folderNames, folderNames)
                && ObjectUtils.areEqual(this.mediaStoreUri, mediaStoreUri)
                && ObjectUtils.areEqual(this.metadataInfo, metadataInfo)
                && this.showHint == showHint) {
            // No details changed, nothing to do.
            Logger.trace(TAG_LOG, () -> "Skipped refresh of details that were not changed");
            return;
        }
        Logger.trace(TAG_LOG, () -> "Details changed");
        this.itemName = name;
        this.labelNames = labelNames;
        this.folderNames = folderNames;
        this.mediaStoreUri = mediaStoreUri;
        this.metadataInfo = metadataInfo;
        this.showHint = showHint;

        // Show the new details on the UI thread
        runOnUiThread(() -> showDetails(name, size, labelNames, folderNames,
                mediaStoreUri, metadataInfo, showHint));
    }

    /**
     * This function is to update the image button of the OpenItemScreen
     * Override this in case you want to add custom actions.
     *
     * @param playAction the action run when the button is clicked
     * @param icon the icon to show
     */
    @Override
    public void showPlayButton(final OpenItemScreen.OpenItemAction playAction, final int icon) {
        if (playButton != null) {
            Logger.trace(TAG_LOG,
                    () -> "Is imageView shown? "
                            + (getPreviewView().isShown() ? "yes" : "no"));

            // The button is inside a layout, so make sure the layout is
            // visible every time we show the button.
            runOnUiThread(() -> {
                if (playAction != null) {
                    playButton.setOnClickListener((view) -> playAction.perform());
                }
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                if (unplayableLabel != null) {
                    unplayableLabel.setVisibility(View.GONE);
                }
                getPreviewView().setVisibility(View.VISIBLE);
                setPlayIcon(playButton, icon);
                // This is here only to make sure this button is visible
                playButton.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Icons 1 and 6 show play, 4 pause, 3 download and 2 open; any other value leaves the image
     * unchanged and only logs.
     */
    protected void setPlayIcon(ImageView button, int icon) {
        switch (icon) {
            case 1:
            case 6:
                button.setImageResource(R.drawable.ic_play);
                break;
            case 4:
                button.setImageResource(R.drawable.openitem_btnpause);
                break;
            case 3:
                button.setImageResource(R.drawable.openitem_btndownload);
                break;
            case 2:
                button.setImageResource(R.drawable.openitem_btnopen);
                break;
            default:
                Logger.trace(TAG_LOG, () -> "Invisible prepare with no UI feedback");
                break;
        }
    }

    /**
     * Shows the given message when the item is not playable, or hides the
     * message if it is null.
     */
    @Override
    public void showUnplayableMessage(final String message) {
        if (playButton != null) {
            runOnUiThread(() -> {
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                }
                playButton.setVisibility(View.GONE);
                if (message != null) {
                    if (unplayableLabel != null) {
                        unplayableLabel.setText(message);
                        unplayableLabel.setVisibility(View.VISIBLE);
                    }
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    if (unplayableLabel != null) {
                        unplayableLabel.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showImage(String path) {
        ItemRecord item = getCurrentItem();
        // run is called directly, so the decode runs on the calling thread and only the view
        // update is posted.
        new ImageLoadTask() {
            @Override
            protected void loadImage() {
                Bitmap bitmap = path == null ? null : BitmapUtils.decodeBitmap(path, 1f);
                // a swipe during the decode makes the picture late: the next item's page stays as it is
                runOnUiThread(() -> {
                    if (getCurrentItem() == item) {
                        imagePreview.setImageBitmap(bitmap);
                    }
                });
            }
        }.run();
    }

    @Override
    public ItemRecord getCurrentItem() {
        return screenController.getCurrentItem();
    }

    @Override
    public void updateProgress(final ProgressInfo info) {
        runOnUiThread(() -> {
            int percentage = info.getPercentage();
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
            boolean isIndeterminate = percentage == 0;
            progressBar.setIndeterminate(isIndeterminate);
        });
    }

    @Override
    public void updateUploadState(final OpenItemScreen.OpenItemState newState) {
        // For UPLOADING and SAVING we simple show the progress.
        setLoading(OpenItemScreen.OpenItemState.UPLOADING.equals(newState) ||
                OpenItemScreen.OpenItemState.SAVING.equals(newState));
    }

    @Override
    public void setLoading(final boolean loading) {
        if (refreshablePlugin != null && refreshablePlugin.showsProgress()) {
            runOnUiThread(() -> progressBar.setVisibility(loading ?
                    View.VISIBLE : View.INVISIBLE));
        }
    }

    @Override
    protected void trackScreenView(Activity activity) {
        if (refreshablePlugin != null) {
            EventExtras extras = new EventExtras().put(ExtraKey.ITEM, ItemTypeMapper.fromSourceName(refreshablePlugin.getName()));
            ScreenTracker.trackScreen(this, ActivityName.OpenItemScreen, extras);
        }
    }

    @Override
    public void onItemAction(MediaPlugin plugin, ItemRecord item) {
        boolean currentPageEditing = isCurrentPageEditing();
        if (castManager.isConnected() && !currentPageEditing) {
            castManager.castItem(plugin, item);
            return;
        }
        if (!currentPageEditing) {
            castManager.prepareItem(plugin, item);
        }
    }

    @Override
    public Object getUiContext() {
        return this;
    }

    @Override
    public void destroy() {
        // not needed
    }

    @Override
    public void onScreenHidden() {
        // not needed
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // not needed
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // not needed
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // not needed
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // not needed
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // not needed
        return true;
    }

    @Override
    public void onScreenShown() {
        // not needed
    }

    /**
     * Create an open item controller that will handle the business logic of the open item screen.
     *
     * @param itemId the id of the item. It should come as a screen parameter.
     * @return the controller for the item to be opened
     */
    private OpenItemController createController(Long itemId) {
        queryResultProvider.setItemId(itemId);
        OpenItemController controller = null;
        try (Cursor cursor =
                     ((CursorQueryResult) queryResultProvider.getQueryResult(getApplicationContext())).getCursor()) {
            // When the result has a media_type column, its value at the cursor's current position
            // selects the playback factory.
            if (cursor.getColumnIndex("media_type") != -1) {
                // The controller is chosen by the media type column
                String mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
                controller = PlaybackFactory.forMediaType(mediaType).createController();
            } else {
                // Without the media type column the controller is chosen by the item
                controller = PlaybackFactory.forMediaItem(
                        MediaItemFactory.create(itemId,
                                refreshablePlugin.getMetadataTable())).createController();
            }
            // Each new controller gets the screen's plugin and the app-wide controller.
            controller.setPlugin(refreshablePlugin);
            controller.setController(this.controller);
        }
        return controller;
    }

    /**
     * Returns the plugin's name, or an empty string without a plugin.
     */
    private String getPluginLabel(MediaPlugin plugin) {
        return plugin != null ? plugin.getName() : "";
    }

    // Checks whether the first item of the opened menu is the share item,
    // so that the share menu can be shown again later.
    private void updateShareState(Menu menu) {
        shareMenuVisible = false;
        // Only submenus count; a parent menu with no items leaves the flag false.
        if (menu instanceof SubMenuBuilder) {
            Menu parentMenu =
                    ((SubMenuBuilder) menu)
                            .getParentMenu();
            if (parentMenu.size() > 0) {
                if (R.id.menuid_share == parentMenu.getItem(0).getItemId()) {
                    shareMenuVisible = true;
                }
            }
        }
    }

    /**
     * Displays the correct UI according to the current item type (image/ video)
     *
     * @param itemRecord the current item
     */
    private void handleMediaAction(ItemRecord itemRecord) {
        // Items the cast manager cannot handle for this plugin get no media action.
        if (!castManager.canHandle(itemRecord, refreshablePlugin)) {
            return;
        }
        String mediaType = MediaItemFactory.mediaTypeOf(itemRecord);

        // For pictures, the item is read again from the plugin's metadata table by the
        // controller's item key and passed to onItemAction; an IOException leaves the item without
        // an action.
        if ("picture".equals(mediaType)) {
            ItemEnumeration enu = null;
            try {
                Table table = refreshablePlugin.getMetadataTable();
                table.open();
                enu = table.query(
                        table.createIdFilter(
                                screenController.getItemKey()));
                if (enu.hasMoreElements()) {
                    ItemRecord item = (ItemRecord) enu.nextElement();
                    onItemAction(this.refreshablePlugin, item);
                }
                enu.close();
            } catch (IOException ex) {
                // Do nothing
            } finally {
                if (enu != null) {
                    enu.close();
                }
            }
        } else if ("video".equals(mediaType)) {
            // Videos only ask the cast manager to prepare video; other media types do nothing.
            castManager.prepareVideo();
        }
    }

    /**
     * Initialize UI widgets from xml layouts.
     */
    protected void initUi(com.gallavio.client.configuration.Configuration configuration) {
        Logger.debug(TAG_LOG, () -> "Initializing UI");
        setContentView(R.layout.actopenitem);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        imagePreview =
                findViewById(R.id.openitem_imgpreview);
        progressBar = findViewById(R.id.openitem_progress);
        // A non-zero start position clears pageSelectionEnabled, so the adapter's first selection
        // does not reopen an item.
        final int startPosition = screenController.getPlaybackInfo().getPosition();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        if (startPosition != 0) {
            pageSelectionEnabled = false;
        }
        titleView = findViewById(R.id.openitem_lblname);
        detailsContainer = findViewById(R.id.openitem_layitemdetails);
        infoPanel = findViewById(R.id.openitem_layinfopanel);

        playLayout = findViewById(R.id.openitem_layplay);
        playButton = findViewById(R.id.openitem_btnplay);
        unplayableLabel = findViewById(R.id.openitem_lblunplayable);

        // The info panel starts hidden, and a tap on it or on the details container hides it
        // again.
        setInfoPanelVisible(false);
        detailsContainer.setOnClickListener(v -> setInfoPanelVisible(false));

        infoPanel.setOnClickListener(v -> setInfoPanelVisible(false));
    }

    /**
     * Loads an image and shows a warning if it cannot be shown.
     */
    protected abstract class ImageLoadTask implements Runnable {
        @Override
        public void run() {
            // A garbage collection is requested before each load.
            System.gc();
            try {
                loadImage();
            } catch (OutOfMemoryError e) {
                Logger.trace(TAG_LOG, () -> "Cannot show image", e);
                controller.getDisplayManager().showWarningMessage(AndroidOpenItemScreen.this,
                        controller.getLocalization().getString("dialog_insufficient_memory"));
            } catch (Exception e) {
                Logger.trace(TAG_LOG, () -> "Cannot show image", e);
                controller.getDisplayManager().showWarningMessage(AndroidOpenItemScreen.this,
                        controller.getLocalization().getString("dialog_cannot_open_image"));
            }
        }

        /**
         * Implementations do the loading; errors thrown here reach the handlers in run.
         */
        protected abstract void loadImage() throws OutOfMemoryError, Exception;

    }
}
