package com.gallavio.android.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.composition.CompositionRoot;
import app.email.validation.EmailValidationState;
import app.email.validation.ProfileCustomization;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.ui.connectivity.ConnectivityMonitor;
import com.gallavio.client.ui.connectivity.ConnectivityViewState;
import com.gallavio.util.RxUtils;

import core.client.common.localization.Localization;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's cloud, a banner while the user's e-mail waits for validation, a
 * banner while the device or the server can't be reached as usual, and in its options menu the
 * app's other screens. A notification that carries analytics and opens it is tracked as clicked.
 */
public class AndroidHomeScreen extends AppCompatActivity {

    /** The screen each options menu item opens. */
    private static final SparseArray<Controller.ScreenID> MENU_SCREENS = new SparseArray<>();

    static {
        MENU_SCREENS.put(R.id.menu_settings, Controller.ScreenID.SETTINGS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_expand_phone, Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_account_settings, Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_configuration, Controller.ScreenID.CONFIGURATION_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_contacts, Controller.ScreenID.CONTACTS_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_debug_tool, Controller.ScreenID.DEBUG_TOOL_ID);
        MENU_SCREENS.put(R.id.menu_email_request, Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID);
        MENU_SCREENS.put(R.id.menu_invite_family, Controller.ScreenID.INVITE_FAMILY_MEMBERS_SCREEN_ID);
    }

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
        banner.setOnClickListener(v -> Controller.getInstance().getScreenNavigator()
                .showScreen(Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID, null));
        NotificationAnalytics.handleClickIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Controller controller = Controller.getInstance();
        View banner = findViewById(R.id.home_email_validation);
        emailValidation = new EmailValidationState(
                CompositionRoot.getEmailRepository().getEmailsCachedThenRemote(),
                new ProfileCustomization(controller.getCustomization(), controller.getProfileFieldsRepository()),
                controller.getServerCaps(),
                new SharedPreferencesKeyValueStore(this, "auth"))
                .observeState()
                .subscribe(state -> banner.setVisibility(state.isValidationNeeded() ? View.VISIBLE : View.GONE),
                        RxUtils.LOG_ERROR);
        TextView connectivityBanner = findViewById(R.id.home_connectivity);
        Localization localization = controller.getLocalization();
        connectivity = new ConnectivityMonitor().observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    connectivityBanner.setVisibility(state == ConnectivityViewState.CONNECTED ? View.GONE : View.VISIBLE);
                    connectivityBanner.setText(localization.getString("connectivity_" + state.name().toLowerCase()));
                }, RxUtils.LOG_ERROR);
    }

    @Override
    protected void onStop() {
        RxUtils.dispose(emailValidation);
        RxUtils.dispose(connectivity);
        super.onStop();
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
