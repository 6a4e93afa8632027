/*
 * Turns the roaming-transfers setting into a stream of ON and OFF values: start builds the stream
 * and asObservable hands it out.
 */
package core.client.common.observers;

import android.content.SharedPreferences;

import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AppInitializer;
import com.gallavio.network.RoamingConstraint;

import io.reactivex.Observable;

/**
 * Follows whether the user allows transfers while roaming, as the settings say.
 */
public class RoamingConstraintObserver {

    private static final RoamingConstraintObserver instance = new RoamingConstraintObserver();

    /**
     * Until start runs, subscribers get an observable that never emits or completes. One taken
     * before start keeps that behavior, since start replaces the field rather than feeding it.
     */
    private Observable<RoamingConstraint> constraint = Observable.never();

    public static RoamingConstraintObserver getInstance() {
        return instance;
    }

    /**
     * Follows the settings from now on: each subscriber gets the constraint, then each change
     * saved, while it stays subscribed.
     */
    public synchronized void start() {
        AndroidConfiguration settings = AppInitializer.getInstance().getSettings();
        constraint = Observable.<RoamingConstraint>create(emitter -> {
            // Any saved setting triggers a re-read; distinctUntilChanged then drops the value
            // unless roaming changed. For example, ON, then an unrelated change, then roaming
            // turned off gives ON, OFF.
            SharedPreferences.OnSharedPreferenceChangeListener listener =
                    (preferences, key) -> emitter.onNext(constraintOf(settings));
            settings.registerOnChangeListener(listener);
            // Each subscriber has its own listener, removed when that subscriber disposes.
            emitter.setCancellable(() -> settings.unregisterOnChangeListener(listener));
            // Sent after the listener is registered, so a change saved in between is not missed.
            emitter.onNext(constraintOf(settings));
        }).distinctUntilChanged();
    }

    private static RoamingConstraint constraintOf(AndroidConfiguration settings) {
        return settings.isRoamingTransfersEnabled() ? RoamingConstraint.ON : RoamingConstraint.OFF;
    }

    /**
     * The constraint; nothing before start.
     */
    public synchronized Observable<RoamingConstraint> asObservable() {
        return constraint;
    }
}
