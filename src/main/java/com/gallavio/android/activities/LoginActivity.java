package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import app.startup.flow.StartupFlowFactory;

import com.gallavio.android.AndroidScreenConfig;
import com.gallavio.android.AppInitializer;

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
            AndroidScreenConfig settings = AppInitializer.getInstance(this).getSettings();
            settings.setCredentials(text(R.id.login_username), text(R.id.login_password));
            settings.save();
            startActivity(StartupFlowFactory.create(true, this).apply(this));
            finish();
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
