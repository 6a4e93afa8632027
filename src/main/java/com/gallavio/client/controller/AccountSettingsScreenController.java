/*
 * Backs the account settings screen: hasUnsavedChanges and showUnsavedChangesDialog let the screen
 * hold back a leave while personal info is edited, and updateProfile refreshes the stored profile
 * through the static loadProfile before showing a message. loadProfile needs only the Controller,
 * for its configuration, app context and customization, so it works without a screen.
 */
package com.gallavio.client.controller;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.ui.AccountSettingsScreen;
import com.gallavio.domain.profile.ProfileMapper;
import com.gallavio.domain.profile.ProfileProperties;
import com.gallavio.util.RxUtils;
import com.gallavio.util.bus.BusMessage;

import core.client.common.localization.Localization;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The account settings screen's logic: the guard against leaving unsaved personal info, and
 * reading the user's profile again from the server.
 */
public class AccountSettingsScreenController {

    /** Tells that the user's profile changed on the server. */
    public static class ProfileUpdatedMessage implements BusMessage {
    }

    private final Controller controller;
    private final AccountSettingsScreen screen;

    public AccountSettingsScreenController(Controller controller, AccountSettingsScreen screen) {
        this.controller = controller;
        this.screen = screen;
    }

    /**
     * Reads the state from the screen on each call; the controller keeps none of its own.
     */
    public boolean hasUnsavedChanges() {
        return screen.isPersonalInfoModified();
    }

    /** Asks whether to leave without saving; leaving goes back, cancelling stays. */
    public void showUnsavedChangesDialog() {
        Localization localization = controller.getLocalization();
        // The dialog is built on the screen's activity, so this must run on the main thread while
        // that activity is alive.
        new AlertDialog.Builder(screen.getUiActivity())
                .setMessage(localization.getString("accountsettings_unsaved_changes"))
                .setPositiveButton(localization.getString("dialog_ok"), (dialog, which) -> screen.goBack())
                .setNegativeButton(localization.getString("dialog_cancel"), null)
                .show();
    }

    /** Reads the profile from the server, keeps it in the settings and then shows the message. */
    public void updateProfile(String message) {
        // The message is shown on the main thread only after the profile was saved; on any error
        // the error is logged and no message appears.
        loadProfile(controller)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> controller.getDisplayManager().showMessage(message), RxUtils.LOG_ERROR);
    }

    /** The user's profile from the server, kept in the settings once read. */
    public static Single<ProfileProperties> loadProfile(Controller controller) {
        Configuration configuration = controller.getConfiguration();
        return AppInitializer.getInstance()
                .createProfileAdapter(controller.getAppContext(), configuration, controller.getCustomization())
                .getUserProfile()
                .map(ProfileMapper::toProperties)
                .doOnSuccess(profile -> {
                    configuration.setProfileJson(ProfileProperties.toJson(profile).toString());
                    configuration.save();
                })
                .subscribeOn(Schedulers.io());
    }
}
