package com.gallavio.client.ui.navigation;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * A notification that shows transfer view states while it is bound.
 */
public interface TransferNotificationView {

    /** Unit of the window in which view states are throttled. */
    TimeUnit THROTTLE_TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Starts showing the view states; disposing the result stops it.
     */
    Disposable bind();
}
