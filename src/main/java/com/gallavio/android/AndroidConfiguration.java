/*
 * Holds every setting in fields. load() fills them from the "settings" preferences, using a
 * default for each absent key, and save() writes all of them back at once. Setters change only the
 * fields, so nothing reaches the preferences, or their change listeners, until save() runs.
 * Getters read only the fields, so load() must run first or they return null, false or 0.
 */
package com.gallavio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gallavio.client.account.Account;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.Credentials;
import com.gallavio.client.controller.Controller;
import com.gallavio.domain.profile.ProfileProperties;
import com.gallavio.util.LogConfiguration;
import com.gallavio.util.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import core.client.common.plugins.PluginRegistry;

import pk.com.onecloud.cloud.R;

/**
 * The user's settings, kept in the app's shared preferences. load() reads them, save() writes
 * them back. The server address defaults to the app's resource default_server_url.
 */
public class AndroidConfiguration implements Configuration {

    /**
     * The preferences file name; load, save and the listeners all reach this one file through
     * prefs().
     */
    private static final String PREFS = "settings";
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes, that is 200 MiB.
     */
    private static final long MAX_MUSIC_ITEM_SIZE = 200L * 1024 * 1024;

    private final Context context;
    private final AndroidCustomization customization;
    private final PluginRegistry plugins;
    private Controller controller;

    private String serverUrl;
    private String username;
    private String password;
    private String userId;
    private String deviceId;
    private boolean firstRunDone;
    private boolean lockScreenEnabled;
    private boolean wifiLockEnabled;
    private boolean uploadNotificationDisabled;
    private boolean picOfTheDayDisabled;
    private boolean roamingTransfersEnabled;
    private int logLevel;
    private String profileJson;

    public AndroidConfiguration(Context context, AndroidCustomization customization, PluginRegistry plugins) {
        this.context = context;
        this.customization = customization;
        this.plugins = plugins;
    }

    /**
     * Context.getSharedPreferences returns the same cached instance for a given name each time, so
     * calling it on each use is cheap and every user shares one object.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void load() {
        SharedPreferences p = prefs();
        serverUrl = p.getString("server_url", context.getString(R.string.default_server_url));
        username = p.getString("username", "");
        password = p.getString("password", "");
        userId = p.getString("user_id", null);
        // Each load() picks a fresh random id until save() stores one; from then on the stored id
        // comes back every time.
        deviceId = p.getString("device_id", UUID.randomUUID().toString());
        firstRunDone = p.getBoolean("first_run_done", false);
        lockScreenEnabled = p.getBoolean("lock_screen_enabled", false);
        wifiLockEnabled = p.getBoolean("wifi_lock_enabled", false);
        uploadNotificationDisabled = p.getBoolean("upload_notification_disabled", false);
        picOfTheDayDisabled = p.getBoolean("pic_of_the_day_disabled", false);
        roamingTransfersEnabled = p.getBoolean("roaming_transfers_enabled", false);
        // Logger.INFO applies when no level was saved.
        logLevel = p.getInt("log_level", Logger.INFO);
        profileJson = p.getString("profile_json", null);
    }

    @Override
    public void save() {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so no disk error reaches the caller. Every field is written, even unchanged ones. A null
        // userId or profileJson removes its key, so the next load() sees that key as absent.
        prefs().edit()
                .putString("server_url", serverUrl)
                .putString("username", username)
                .putString("password", password)
                .putString("user_id", userId)
                .putString("device_id", deviceId)
                .putBoolean("first_run_done", firstRunDone)
                .putBoolean("lock_screen_enabled", lockScreenEnabled)
                .putBoolean("wifi_lock_enabled", wifiLockEnabled)
                .putBoolean("upload_notification_disabled", uploadNotificationDisabled)
                .putBoolean("pic_of_the_day_disabled", picOfTheDayDisabled)
                .putBoolean("roaming_transfers_enabled", roamingTransfersEnabled)
                .putInt("log_level", logLevel)
                .putString("profile_json", profileJson)
                .apply();
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Signs the user in: the credentials are kept and sent with every request to the server.
     */
    public void setCredentials(String username, String password) {
        // Only the fields change here; save() must follow for the sign-in to last beyond the
        // process.
        this.username = username;
        this.password = password;
    }

    @Override
    public Credentials getCredentials() {
        // Builds a new Credentials from the current fields on each call; before load() both fields
        // are null.
        return new Credentials(username, password);
    }

    @Override
    public long getMaxMusicItemSize() {
        return MAX_MUSIC_ITEM_SIZE;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getSyncUrl() {
        // Returns the same address as getServerUrl().
        return serverUrl;
    }

    /**
     * The signed-in user, or null before sign-in.
     */
    public Account getUser() {
        // Builds a new Account on each call, pairing userId with the current username.
        return userId == null ? null : new Account(userId, username);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        // The version name comes from the installed package's info; a package that can't be found
        // gives an empty name.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isFirstRunDone() {
        return firstRunDone;
    }

    public void setFirstRunDone(boolean firstRunDone) {
        this.firstRunDone = firstRunDone;
    }

    public boolean isLockScreenEnabled() {
        return lockScreenEnabled;
    }

    public boolean isWifiLockEnabled() {
        return wifiLockEnabled;
    }

    @Override
    public boolean isUploadNotificationDisabled() {
        return uploadNotificationDisabled;
    }

    @Override
    public boolean isPicOfTheDayDisabled() {
        return picOfTheDayDisabled;
    }

    @Override
    public ProfileProperties getProfileProperties() {
        // The JSON is parsed anew on each call; the result is null both when nothing was saved and
        // when the saved text isn't valid JSON.
        if (profileJson == null) {
            return null;
        }
        try {
            return ProfileProperties.fromJson(new JSONObject(profileJson));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void setProfileJson(String profileJson) {
        // Stored as raw text; it is parsed only when getProfileProperties() is called, and
        // persisted only by save().
        this.profileJson = profileJson;
    }

    /** Whether the user lets the app transfer while roaming; off unless the user turns it on. */
    public boolean isRoamingTransfersEnabled() {
        return roamingTransfersEnabled;
    }

    public void setRoamingTransfersEnabled(boolean roamingTransfersEnabled) {
        this.roamingTransfersEnabled = roamingTransfersEnabled;
    }

    /**
     * Tells the listener of each saved change of the settings.
     */
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener fires for each key that save() changes, not for setter calls.
        // SharedPreferences keeps only a weak reference to it, so the caller must hold the
        // listener or it may stop firing.
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public LogConfiguration getLogConfiguration() {
        // Builds a new LogConfiguration on each call from the loaded level.
        return new LogConfiguration(logLevel);
    }
}
