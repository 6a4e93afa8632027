/*
 * Runs one check when it is built. It reads the server capabilities on the io scheduler and tells
 * the listener the answer on the main thread. A supported answer also sets a persisted flag, so
 * the tip is offered only until that flag is stored. release disposes the check if it is still
 * running.
 */
package com.gallavio.client.controller;

import com.gallavio.util.RxUtils;

import data.storage.keyvalue.KeyValueStore;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Tells its listener whether montages can be played (the server offers them) and, the first time
 * they can, to show the tip about them.
 */
public class MontageAvailabilityController {

    /**
     * The key of the flag that records the tip was offered.
     */
    private static final String TIP_SHOWN = "montage_tip_shown";

    private final Disposable check;

    public MontageAvailabilityController(MontageAvailabilityListener listener) {
        Controller controller = Controller.getInstance();
        // Backs the flag with the shared preferences named "tips", so it outlives the process.
        KeyValueStore tips = new SharedPreferencesKeyValueStore(controller.getAppContext(), "tips");
        check = Single.fromCallable(() -> controller.getServerCaps().isSupported(ServerCaps.Feature.MONTAGE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(listener::setMontageSupported)
                // the tip comes after the button's change is on screen
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(supported -> {
                    // Example: when montages are supported and the flag is absent (default false),
                    // the tip shows and the flag is set, and later checks find it true and show
                    // nothing. When they are unsupported, the store is left alone.
                    boolean showTip = supported && !tips.get(TIP_SHOWN, Boolean.class, false);
                    if (showTip) {
                        tips.put(TIP_SHOWN, true);
                    }
                    // The listener is told every time, with false when no tip is due.
                    listener.showMontageTip(showTip);
                }, RxUtils.LOG_ERROR);
    }

    public void release() {
        // Stops a pending answer from reaching a listener that is going away.
        check.dispose();
    }
}
