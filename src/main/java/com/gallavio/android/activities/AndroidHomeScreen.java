package com.gallavio.android.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's cloud, and in its options menu the app's other screens.
 */
public class AndroidHomeScreen extends AppCompatActivity {

    /** The screen each options menu item opens. */
    private static final SparseArray<Controller.ScreenID> MENU_SCREENS = new SparseArray<>();

    static {
        MENU_SCREENS.put(R.id.menu_play_montage, Controller.ScreenID.MONTAGE_SCREEN_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        Localization localization = AppInitializer.getInstance(this).getLocalization();
        ((TextView) findViewById(R.id.home_title)).setText(localization.getString("home_title"));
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
