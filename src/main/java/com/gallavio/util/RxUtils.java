/*
 * Shared no-op and error-logging callbacks, plus a dispose helper, for subscriptions whose results
 * nobody waits for.
 */
package com.gallavio.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Shared callbacks for subscriptions whose results nobody waits for.
 */
public final class RxUtils {

    public static final Action EMPTY_ACTION = () -> { };

    public static final Consumer<Throwable> LOG_ERROR =
            throwable -> Logger.error("RxUtils", () -> "Unhandled error in a stream", throwable);

    private RxUtils() {
    }

    /**
     * Skips a null or already disposed subscription, so a field never assigned can be passed in
     * and a second call does nothing.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
