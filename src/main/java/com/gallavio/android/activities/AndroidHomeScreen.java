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
import app.items.list.ItemListViewModel;
import app.localplayer.LocalItemPlayer;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.ui.Screen;
import com.gallavio.media.loader.ItemsLoader;
import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaSapiClient;
import com.gallavio.util.mvi.ViewModelFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's cloud, and in its options menu the app's other screens.
 */
public class AndroidHomeScreen extends AppCompatActivity implements Screen {

    /** The screen each options menu item opens. */
    private static final SparseArray<Controller.ScreenID> MENU_SCREENS = new SparseArray<>();

    static {
        MENU_SCREENS.put(R.id.menu_shared_links, Controller.ScreenID.SHARED_LINKS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_folders, Controller.ScreenID.FOLDER_BROWSER_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_blog_post, Controller.ScreenID.BLOG_POST_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_manual_backup, Controller.ScreenID.MANUAL_BACKUP_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_free_space, Controller.ScreenID.FREE_UP_SPACE_SCREEN_ID);
    }

    /** The plugin of the user's pictures and videos, whose table holds the listed items. */
    private static final int MEDIA_SOURCE_ID = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        Localization localization = AppInitializer.getInstance(this).getLocalization();
        ((TextView) findViewById(R.id.home_title)).setText(localization.getString("home_title"));
        showItems(localization);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<Item> shownItems = new ArrayList<>();

    /**
     * The user's items: loading, then the items; a tap opens the item in the previewer.
     */
    private void showItems(Localization localization) {
        ListView list = findViewById(R.id.home_items);
        View loading = findViewById(R.id.home_loading);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                new LocalItemPlayer().play(shownItems.get(position), new PreviewerOption(), this));

        ItemListViewModel viewModel = ViewModelProviders.of(this, ViewModelFactory.INSTANCE.create(() ->
                new ItemListViewModel(new ItemsLoader(new MediaSapiClient(CompositionRoot.getRestProvider()),
                        Controller.getInstance().getPluginManager().getPlugin(MEDIA_SOURCE_ID).getSource()))))
                .get(ItemListViewModel.class);
        disposables.add(viewModel.viewState()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    loading.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
                    shownItems.clear();
                    shownItems.addAll(state.getItems());
                    adapter.clear();
                    for (Item item : shownItems) {
                        adapter.add(item.getName());
                    }
                }));
        disposables.add(viewModel.viewEffects()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(effect -> Controller.getInstance().getDisplayManager()
                        .showMessage(localization.getString("common_something_went_wrong_please_try_again"))));
        PublishSubject<ItemListViewModel.ItemListIntent> intents = PublishSubject.create();
        viewModel.processIntents(intents, () -> {
            intents.onNext(ItemListViewModel.ItemListIntent.LoadItemsIntent.INSTANCE);
            return Unit.INSTANCE;
        });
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
        Controller.getInstance().getScreenNavigator().showScreen(screen, null);
        return true;
    }
}
