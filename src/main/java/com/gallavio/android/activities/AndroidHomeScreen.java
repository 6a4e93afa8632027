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
import com.gallavio.util.RxUtils;

import core.client.common.localization.Localization;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import io.reactivex.disposables.Disposable;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's cloud, a banner while the user's e-mail waits for validation, and
 * in its options menu the app's other screens.
 */
public class AndroidHomeScreen extends AppCompatActivity {

    /** The screen each options menu item opens. */
    private static final SparseArray<Controller.ScreenID> MENU_SCREENS = new SparseArray<>();

    static {
        MENU_SCREENS.put(R.id.menu_photo_editor, Controller.ScreenID.PHOTO_EDITOR_SCREEN_ID);
    }

    private Disposable emailValidation;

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
    }

    @Override
    protected void onStop() {
        RxUtils.dispose(emailValidation);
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
