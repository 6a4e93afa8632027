package com.gallavio.client.ui.startupflow;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.Controller;

/**
 * Where opening the app leads: the home screen. With restart on, that screen starts a fresh task.
 */
public class StartupFlow {

    private boolean restart;

    public StartupFlow(boolean restart) {
        this.restart = restart;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public Intent apply(Context context) {
        Class<?> homeScreen = Controller.getInstance().getDisplayManager()
                .getScreenClass(Controller.ScreenID.HOME_SCREEN_ID);
        Intent intent = new Intent(context, homeScreen);
        if (restart) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }
}
