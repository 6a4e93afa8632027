/*
 * Signs the user in when the button is tapped. The typed fields go into the app settings, and the
 * sign-in time is recorded in the auth store. The profile load and the server information refresh
 * are started, then the startup flow is launched with true as its flag. Nothing is checked first:
 * any text, empty fields included, is stored and the flow goes on.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import app.startup.flow.StartupFlowFactory;

import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.RxUtils;

import data.storage.keyvalue.SharedPreferencesKeyValueStore;

import pk.com.onecloud.cloud.R;

/**
 * Sign-in, in its plainest form: the user name and password are kept in the settings, which send
 * them with every request, and the startup flow goes on. It stands for the login, OAuth, mobile
 * connect and terms-of-service screens, which this build has no service for.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.login_button).setOnClickListener(view -> {
            AndroidConfiguration settings = AppInitializer.getInstance(this).getSettings();
            settings.setCredentials(text(R.id.login_username), text(R.id.login_password));
            // Saved before any of the requests below are started.
            settings.save();
            // What the app reads of a sign-in: its time, which the e-mail banner waits from, and
            // the user's profile as the account screen keeps it. The server's capabilities are
            // asked again for the user; their answer refreshes the profile fields.
            new SharedPreferencesKeyValueStore(this, "auth").put("STORE_KEY_LAST_AUTH_TIMESTAMP", System.currentTimeMillis());
            Controller controller = Controller.getInstance();
            // The profile load is not tied to this activity, so it keeps running after finish; its
            // result is ignored here and errors are only logged.
            AccountSettingsScreenController.loadProfile(controller).subscribe(profile -> { }, RxUtils.LOG_ERROR);
            controller.getSystemInformationListener().refresh();
            startActivity(StartupFlowFactory.create(true, this).apply(this));
            // Finishing takes the login screen off the back stack.
            finish();
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
