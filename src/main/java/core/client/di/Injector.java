/*
 * Static builders for objects handed to the app's core: a remote config backed by the
 * customization, and the upload settings file.
 */
package core.client.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavio.client.customization.Customization;
import com.gallavio.configuration.CustomizationRemoteConfig;
import com.gallavio.configuration.RemoteConfig;

/**
 * Builds the objects the app's core is given.
 */
public final class Injector {

    private Injector() {
    }

    /**
     * The remote config of this build: no remote config service is set up for it, so each key is
     * answered with the customization's value.
     */
    public static RemoteConfig customizationRepository(Customization customization) {
        return new CustomizationRemoteConfig(customization);
    }

    /**
     * The user's upload settings.
     */
    public static SharedPreferences uploadSettings(Context context) {
        // Each call opens the same private file by name, so every caller sees the same settings.
        return context.getSharedPreferences("upload_settings", Context.MODE_PRIVATE);
    }
}
