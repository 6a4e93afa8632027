/*
 * Contract the account settings controller drives: leaving the screen, checking for unsaved
 * personal info, and reaching its activity.
 */
package com.gallavio.client.ui;

import android.app.Activity;

/**
 * The account settings screen, as its controller sees it.
 */
public interface AccountSettingsScreen {

    /** Leaves the screen; may be called from any thread. */
    void goBack();

    /** Whether the user changed the personal info and has not saved it. */
    boolean isPersonalInfoModified();

    Activity getUiActivity();

    boolean isRootScreen();
}
