/*
 * Turns a screen id into the activity class that shows it and starts that activity, and lets the
 * app show toasts and yes/no dialogs and close a screen. The id-to-class table is filled once when
 * the class loads and is shared by every instance. Instances keep only the application context, so
 * toasts work from any caller, while dialogs need the activity handed in. showScreen goes through
 * getScreenClass, so the table is the only place that decides which activity a screen id opens.
 */
package com.gallavio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.gallavio.android.AppInitializer;
import app.editor.PhotoEditorActivity;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DialogManager;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.util.Logger;

import java.util.EnumMap;
import java.util.Map;

import core.client.common.localization.Localization;

/**
 * Opens the app's screens by screen id and shows short messages.
 */
public class AndroidDisplayManager implements DialogManager {

    private static final String TAG_LOG = "AndroidDisplayManager";

    /**
     * EnumMap keyed by screen id; an id never put here maps to null, which showScreen treats as no
     * screen. The login, OAuth2 web view, mobile connect login and terms of service ids all map to
     * LoginActivity, and the intent carries only the class, so the id itself does not reach that
     * activity; only the extras do.
     */
    private static final Map<Controller.ScreenID, Class<?>> SCREENS = new EnumMap<>(Controller.ScreenID.class);

    static {
        SCREENS.put(Controller.ScreenID.HOME_SCREEN_ID, AndroidHomeScreen.class);
        SCREENS.put(Controller.ScreenID.SOURCE_SCREEN_ID, AndroidSourceScreen.class);
        SCREENS.put(Controller.ScreenID.SETTINGS_SCREEN_ID, AndroidSettingsScreen.class);
        SCREENS.put(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID, AndroidExpandPhoneScreen.class);
        SCREENS.put(Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID, AndroidAccountSettingsScreen.class);
        SCREENS.put(Controller.ScreenID.CONFIGURATION_SCREEN_ID, AndroidConfigurationScreen.class);
        SCREENS.put(Controller.ScreenID.CONTACTS_SCREEN_ID, AndroidContactsScreen.class);
        SCREENS.put(Controller.ScreenID.DEBUG_TOOL_ID, AndroidDebugToolScreen.class);
        SCREENS.put(Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID, AndroidEmailRequestScreen.class);
        SCREENS.put(Controller.ScreenID.INVITE_FAMILY_MEMBERS_SCREEN_ID, AndroidFamilyInviteScreen.class);
        SCREENS.put(Controller.ScreenID.MONTAGE_SCREEN_ID, AndroidMontageScreen.class);
        SCREENS.put(Controller.ScreenID.ONBOARDING_SCREEN_ID, app.onboarding.OnboardingActivity.class);
        SCREENS.put(Controller.ScreenID.LOGIN_SCREEN_ID, LoginActivity.class);
        SCREENS.put(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID, LoginActivity.class);
        SCREENS.put(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN, LoginActivity.class);
        SCREENS.put(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, LoginActivity.class);
        SCREENS.put(Controller.ScreenID.SHARED_LINKS_SCREEN_ID, app.sharedlinks.SharedLinksActivity.class);
        SCREENS.put(Controller.ScreenID.FOLDER_BROWSER_SCREEN_ID, com.gallavio.folders.browse.FolderBrowserActivity.class);
        SCREENS.put(Controller.ScreenID.BLOG_POST_SCREEN_ID, com.gallavio.ui.blog.detailpost.BlogPostActivity.class);
        SCREENS.put(Controller.ScreenID.MANUAL_BACKUP_SCREEN_ID, com.gallavio.manualbackup.ManualBackupActivity.class);
        SCREENS.put(Controller.ScreenID.FREE_UP_SPACE_SCREEN_ID, app.freespace.FreeUpSpaceActivity.class);
        SCREENS.put(Controller.ScreenID.PHOTO_EDITOR_SCREEN_ID, PhotoEditorActivity.class);
        SCREENS.put(Controller.ScreenID.OPEN_ITEM_SCREEN_ID, AndroidOpenItemScreen.class);
        SCREENS.put(Controller.ScreenID.LABEL_PICKER_SCREEN_ID, LabelPickerActivity.class);
        SCREENS.put(Controller.ScreenID.SAVE_TO_SCREEN_ID, SaveToActivity.class);
        SCREENS.put(Controller.ScreenID.PUZZLE_SCREEN_ID, com.gallavio.android.activities.puzzle.PuzzleActivity.class);
        SCREENS.put(Controller.ScreenID.LINK_PERMISSIONS_SCREEN_ID, AndroidLinkPermissionsScreen.class);
        SCREENS.put(Controller.ScreenID.SUBSCRIPTIONS_SCREEN_ID, AndroidSubscriptionsScreen.class);
        SCREENS.put(Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID, AndroidAlbumCollectionScreen.class);
        SCREENS.put(Controller.ScreenID.LABEL_MEMBERS_SCREEN_ID, AndroidLabelMembersScreen.class);
    }

    private final Context context;
    private final Localization localization;

    public AndroidDisplayManager(Context context, Localization localization) {
        // Keeps the application context rather than the one passed in, so an activity handed to
        // the constructor is not held for the life of the manager; showMessage's toasts use it.
        this.context = context.getApplicationContext();
        this.localization = localization;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Class<?> getScreenClass(Controller.ScreenID screenId) {
        // Null for an id with no entry in SCREENS; showScreen then logs and starts nothing.
        return SCREENS.get(screenId);
    }

    /**
     * Starts the screen's activity with the given extras; a screen id with no screen is logged.
     */
    public void showScreen(Controller.ScreenID screenId, Bundle extras) {
        Class<?> screenClass = getScreenClass(screenId);
        if (screenClass == null) {
            Logger.error(TAG_LOG, () -> "No screen for " + screenId);
            return;
        }
        // From the application of this run; under test each test has its own application.
        Context from = AppInitializer.getApplicationContext();
        Intent intent = new Intent(from, screenClass);
        // The starting context is an application, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for startActivity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Null extras are allowed and start the screen with none, as the home screen's menu does
        // for every item but the albums.
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
    }

    /** Screens and messages can be shown once it is made. */
    public boolean isReady() {
        // Reflects what the constructor stored; the field is final, so the answer never changes
        // afterwards.
        return context != null;
    }

    public void showMessage(String message) {
        // Shown from the application context, so it needs no activity.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void hideScreen(ScreenListener screen) {
        // Closes the screen by finishing the activity the listener returns; SCREENS is not
        // consulted.
        screen.getActivity().finish();
    }

    public void showWarningMessage(ScreenListener screen, String message) {
        // Shown as the same long toast showMessage gives.
        showMessage(message);
    }

    /** Asks on the activity; each answer runs its action. */
    public void askYesNoQuestion(android.app.Activity activity, String title, String question,
                                 String yes, Runnable onYes, String no, Runnable onNo) {
        // Built on the given activity because a dialog needs an activity's window, unlike the
        // toasts. Each button runs its Runnable from the click listener; dismissing the dialog
        // without a button runs neither.
        new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(question)
                .setPositiveButton(yes, (dialog, which) -> onYes.run())
                .setNegativeButton(no, (dialog, which) -> onNo.run())
                .show();
    }
}
