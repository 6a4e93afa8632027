/*
 * Shows the user's items from an MVI view model, a banner asking for e-mail validation and a
 * connectivity banner, and routes the options menu to other screens through the display manager.
 * Work is split by lifecycle: the item list's subscriptions are made in onCreate and kept in
 * disposables until onDestroy, while the two banner streams are made in onStart and disposed in
 * onStop, so they run only while the screen is visible and start again each time it returns. The
 * adapter and shownItems hold the items in the same order, so a tapped row position finds its
 * item.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import app.core.composition.CompositionRoot;
import app.email.validation.EmailValidationState;
import app.email.validation.ProfileCustomization;
import app.items.list.ItemListViewModel;
import app.localplayer.LocalItemPlayer;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.connectivity.ConnectivityMonitor;
import com.gallavio.client.ui.connectivity.ConnectivityViewState;
import com.gallavio.media.loader.ItemsLoader;
import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaSapiClient;
import com.gallavio.systeminformation.model.SystemInformation;
import com.gallavio.util.RxUtils;
import com.gallavio.util.mvi.ViewModelFactory;

import java.util.ArrayList;
import java.util.List;

import core.client.common.localization.Localization;
import core.client.events.AppEventBus;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's items, a banner while the user's e-mail waits for validation, a
 * banner while the device or the server can't be reached as usual, and in its options menu the
 * app's other screens. A notification that carries analytics and opens it is tracked as clicked;
 * one that asks for the subscription upgrade opens the subscriptions screen.
 */
public class AndroidHomeScreen extends AppCompatActivity implements Screen {

    /** The screen each options menu item opens. */
    private static final SparseArray<Controller.ScreenID> MENU_SCREENS = new SparseArray<>();

    static {
        // Keyed by menu item id; an id not put here falls through to the default handling in
        // onOptionsItemSelected. The music entry leads to the source screen, which hosts the music
        // plugin's screens, and only the albums entry also gets extras, from albumsExtras.
        MENU_SCREENS.put(R.id.menu_settings, Controller.ScreenID.SETTINGS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_expand_phone, Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_account_settings, Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_configuration, Controller.ScreenID.CONFIGURATION_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_contacts, Controller.ScreenID.CONTACTS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_debug_tool, Controller.ScreenID.DEBUG_TOOL_ID);
        MENU_SCREENS.put(R.id.menu_email_request, Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_invite_family, Controller.ScreenID.INVITE_FAMILY_MEMBERS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_play_montage, Controller.ScreenID.MONTAGE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_shared_links, Controller.ScreenID.SHARED_LINKS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_folders, Controller.ScreenID.FOLDER_BROWSER_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_blog_post, Controller.ScreenID.BLOG_POST_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_manual_backup, Controller.ScreenID.MANUAL_BACKUP_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_free_space, Controller.ScreenID.FREE_UP_SPACE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_photo_editor, Controller.ScreenID.PHOTO_EDITOR_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_puzzle, Controller.ScreenID.PUZZLE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_music, Controller.ScreenID.SOURCE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_albums, Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID);
    }

    /** The plugins of the user's pictures and videos and of their music, whose tables hold the listed items. */
    private static final int MEDIA_SOURCE_ID = 2048;
    /**
     * Holds the same value as the music plugin id in AndroidSourceScreen, so both ask the registry
     * for the same plugin.
     */
    private static final int MUSIC_SOURCE_ID = 512;

    /**
     * Holds the item list's subscriptions from onCreate; cleared in onDestroy, not onStop, so the
     * list keeps updating while the screen is in the background.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Mirrors the adapter's rows in order; the click listener indexes it by row position, so both
     * are rebuilt together on each view state.
     */
    private final List<Item> shownItems = new ArrayList<>();
    private Disposable emailValidation;
    private Disposable connectivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        Localization localization = AppInitializer.getInstance(this).getLocalization();
        ((TextView) findViewById(R.id.home_title)).setText(localization.getString("home_title"));
        TextView banner = findViewById(R.id.home_email_validation);
        banner.setText(localization.getString("home_email_validation_banner"));
        banner.setOnClickListener(v -> Controller.getInstance().getDisplayManager()
                .showScreen(Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID, null));
        NotificationAnalytics.handleClickIntent(getIntent());
        showItems(localization);
        // "Not enough room to upload" leads here to offer the upgrade, once: not again when the
        // screen is recreated.
        if (savedInstanceState == null && getIntent().getBooleanExtra("EXTRA_TRIGGER_SUBSCRIPTION_UPGRADE", false)) {
            Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SUBSCRIPTIONS_SCREEN_ID, null);
        }
    }

    /**
     * The user's items: loading, then the items; a tap opens the item in the previewer.
     */
    private void showItems(Localization localization) {
        ListView list = findViewById(R.id.home_items);
        View loading = findViewById(R.id.home_loading);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // A tap on row p plays shownItems.get(p) in the local player with default previewer
        // options; this relies on the adapter and shownItems holding the same order.
        list.setOnItemClickListener((parent, view, position, id) ->
                new LocalItemPlayer().play(shownItems.get(position), new PreviewerOption(), this));

        // The view model comes from the activity's ViewModel store, so it survives a configuration
        // change, and the factory lambda runs only when no ItemListViewModel exists there yet. The
        // loader picks each item's metadata table by media type: "audio" uses the music plugin's
        // table, and any other type, null included, uses the media plugin's.
        ItemListViewModel viewModel = ViewModelProviders.of(this, ViewModelFactory.INSTANCE.create(() ->
                new ItemListViewModel(new ItemsLoader(new MediaSapiClient(CompositionRoot.getRestProvider()),
                        item -> Controller.getInstance().getPluginRegistry().getPlugin("audio".equals(item.getMediaType())
                                ? MUSIC_SOURCE_ID : MEDIA_SOURCE_ID).getMetadataTable()))))
                .get(ItemListViewModel.class);
        // distinctUntilChanged drops a state equal to the last one, so an unchanged state does not
        // clear and refill the list; states move to the main thread because the subscriber touches
        // views.
        disposables.add(viewModel.viewState()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // Each state replaces the whole list: the spinner shows while loading, and
                    // shownItems and the adapter are cleared and refilled from state.getItems().
                    // For example, a state with three items leaves exactly three rows.
                    loading.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
                    shownItems.clear();
                    shownItems.addAll(state.getItems());
                    adapter.clear();
                    for (Item item : shownItems) {
                        adapter.add(item.getName());
                    }
                }));
        // Any effect, whatever it carries, shows the same generic try-again message.
        disposables.add(viewModel.viewEffects()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(effect -> Controller.getInstance().getDisplayManager()
                        .showMessage(localization.getString("common_something_went_wrong_please_try_again"))));
        // A PublishSubject does not replay items sent before a subscriber attaches, so the first
        // LoadItemsIntent is sent from the callback handed to processIntents rather than before
        // the call.
        PublishSubject<ItemListViewModel.ItemListIntent> intents = PublishSubject.create();
        viewModel.processIntents(intents, () -> {
            intents.onNext(ItemListViewModel.ItemListIntent.LoadItemsIntent.INSTANCE);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Controller controller = Controller.getInstance();
        View banner = findViewById(R.id.home_email_validation);
        // The banner follows the server's capabilities: those known now, then each answer the
        // system information listener posts on the app's bus.
        AppEventBus eventBus = controller.getEventBus();
        // Observable.create runs this block for each subscription. The listener is registered
        // before the first value is sent, so an answer posted in between is not lost, and
        // setCancellable unregisters it when the subscription is disposed in onStop.
        emailValidation = Observable.<Object>create(emitter -> {
                    // Serialized so onNext calls from the bus listener and from this block never
                    // overlap, whatever thread the bus posts on.
                    ObservableEmitter<Object> answers = emitter.serialize();
                    AppEventBus.Listener listener = event -> {
                        if (event instanceof SystemInformation) {
                            answers.onNext(event);
                        }
                    };
                    eventBus.addListener(listener);
                    answers.setCancellable(() -> eventBus.removeListener(listener));
                    // The controller is only a trigger: the switchMap below ignores each value,
                    // builds a new EmailValidationState that reads controller.getServerCaps() at
                    // that moment, and drops the previous state's stream. At start this first
                    // value uses the caps known then; each later SystemInformation answer rebuilds
                    // the state and reads the caps again.
                    answers.onNext(controller);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(answer -> new EmailValidationState(
                        CompositionRoot.getEmailRepository().getEmailsCachedThenRemote(),
                        new ProfileCustomization(controller.getCustomization(), controller.getProfileFieldsRepository()),
                        controller.getServerCaps(),
                        new SharedPreferencesKeyValueStore(this, "auth"))
                        .observeState())
                .subscribe(state -> banner.setVisibility(state.isValidationNeeded() ? View.VISIBLE : View.GONE),
                        RxUtils.LOG_ERROR);
        TextView connectivityBanner = findViewById(R.id.home_connectivity);
        Localization localization = controller.getLocalization();
        connectivity = new ConnectivityMonitor().observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // The banner is hidden only for CONNECTED; every other state shows it. The
                    // text key is "connectivity_" plus the state's name in lower case, so
                    // CONNECTED reads connectivity_connected, even though the banner is hidden
                    // then.
                    connectivityBanner.setVisibility(state == ConnectivityViewState.CONNECTED ? View.GONE : View.VISIBLE);
                    connectivityBanner.setText(localization.getString("connectivity_" + state.name().toLowerCase()));
                }, RxUtils.LOG_ERROR);
    }

    @Override
    protected void onStop() {
        // Disposing the email stream also removes its bus listener through the cancellable set in
        // onStart.
        RxUtils.dispose(emailValidation);
        RxUtils.dispose(connectivity);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Controller.ScreenID screen = MENU_SCREENS.get(item.getItemId());
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        // Only the albums item carries extras; every other screen starts with none.
        Bundle extras = item.getItemId() == R.id.menu_albums ? albumsExtras() : null;
        Controller.getInstance().getDisplayManager().showScreen(screen, extras);
        return true;
    }

    /** The album collection's extras: its cover is the cover of its first album. */
    private static Bundle albumsExtras() {
        Controller controller = Controller.getInstance();
        Bundle extras = new Bundle();
        // Read afresh at each tap from label 0, asked with the media plugin, and passed as the
        // long extra EXTRA_ALBUM_COVER_ID.
        extras.putLong("EXTRA_ALBUM_COVER_ID", controller.getLabels().getLabel(0)
                .getFirstAlbumCoverId(controller.getPluginRegistry().getPlugin(MEDIA_SOURCE_ID)));
        return extras;
    }
}
