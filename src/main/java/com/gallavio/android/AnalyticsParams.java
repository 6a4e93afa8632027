/*
 * Each getter reads its value at the moment it is called. The values come from the settings, the
 * localization, the account registry, the device build or a fixed constant. The parameters
 * therefore follow the current state rather than a snapshot taken at construction.
 */
package com.gallavio.android;

import android.os.Build;

import com.gallavio.client.account.Account;
import com.gallavio.client.account.AccountRegistry;

import java.util.Locale;

import core.client.common.localization.Localization;

/**
 * The parameters the analytics manager is started with, taken from the app's settings, its
 * customization and the user's account.
 */
public class AnalyticsParams {

    private final AndroidCustomization customization;
    private final AndroidConfiguration settings;
    private final Localization localization;
    private final AccountRegistry accounts;

    public AnalyticsParams(AndroidCustomization customization, AndroidConfiguration settings,
                           Localization localization, AccountRegistry accounts) {
        this.customization = customization;
        this.settings = settings;
        this.localization = localization;
        this.accounts = accounts;
    }

    /**
     * The app key is the localized app_name string; under AndroidLocalization a missing resource
     * yields the text "app_name" itself.
     */
    public String getAppKey() {
        return localization.getString("app_name");
    }

    public String getAppVersion() {
        return settings.getAppVersion();
    }

    public String getDeviceId() {
        return settings.getDeviceId();
    }

    /**
     * Null while the registry holds no account, as before sign-in.
     */
    public String getUserId() {
        Account account = accounts.getAccount();
        return account == null ? null : account.getId();
    }

    public String getServerUrl() {
        return settings.getServerUrl();
    }

    /**
     * The default locale in its Java form, such as "en_US".
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCarrier() {
        return "";
    }

    public String getPlatform() {
        return "android";
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getChannel() {
        return "default";
    }
}
