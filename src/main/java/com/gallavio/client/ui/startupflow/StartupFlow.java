/*
 * Builds the launch intent: it picks a screen id, resolves its class through the display manager,
 * and adds task flags when restart is set.
 */
package com.gallavio.client.ui.startupflow;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.Controller;

/**
 * Where opening the app leads: the home screen once the user has signed in; before that, the
 * onboarding, or the login screen when this build skips the welcome screen. With restart on,
 * that screen starts a fresh task.
 */
public class StartupFlow {

    /**
     * Can be changed through setRestart and is read only when apply builds the intent.
     */
    private boolean restart;

    public StartupFlow(boolean restart) {
        this.restart = restart;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public Intent apply(Context context) {
        Controller controller = Controller.getInstance();
        Controller.ScreenID screen = Controller.ScreenID.HOME_SCREEN_ID;
        // An empty username counts as signed out; the customization then picks login over
        // onboarding.
        if (controller.getConfiguration().getCredentials().getUsername().isEmpty()) {
            screen = controller.getSkipWelcomeScreenCustomization().isSkipWelcomeScreenEnabled()
                    ? Controller.ScreenID.LOGIN_SCREEN_ID : Controller.ScreenID.ONBOARDING_SCREEN_ID;
        }
        Intent intent = new Intent(context, controller.getDisplayManager().getScreenClass(screen));
        if (restart) {
            // CLEAR_TASK needs NEW_TASK; together they drop the current task so this screen
            // becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }
}
