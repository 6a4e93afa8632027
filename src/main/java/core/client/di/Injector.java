package core.client.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavio.client.customization.Customization;
import com.gallavio.configuration.RemoteConfig;

import java.util.NoSuchElementException;

/**
 * Builds the objects the app's core is given.
 */
public final class Injector {

    private Injector() {
    }

    /**
     * The remote config of this build. No remote config service is set up for it, so it holds no
     * value: every read throws and the callers keep the customization's default.
     */
    public static RemoteConfig customizationRepository(Customization customization) {
        return new RemoteConfig() {
            @Override
            public boolean getBoolean(String key) {
                throw new NoSuchElementException("No remote config value for " + key);
            }

            @Override
            public boolean isEnabled(String key) {
                return getBoolean(key);
            }
        };
    }

    /**
     * The user's upload settings.
     */
    public static SharedPreferences uploadSettings(Context context) {
        return context.getSharedPreferences("upload_settings", Context.MODE_PRIVATE);
    }
}
