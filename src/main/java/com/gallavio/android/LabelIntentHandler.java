/*
 * Reads the picker's extras and names the previewer's current item by its guid. It then starts the
 * label change on an I/O thread. Success shows nothing, and a failure shows a generic localized
 * message on the main thread.
 */
package com.gallavio.android;

import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.util.RxUtils;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles the label picker's answer for the previewer: its item is added to the label picked
 * ("RESULT_LABEL_SELECTED", the label's id), or to a new label of the name given.
 */
public final class LabelIntentHandler {

    private LabelIntentHandler() {
    }

    public static void handleLabelSelected(Intent data, ScreenListener screen, Controller controller) {
        // A missing extra gives label id 0.
        change(controller.getLabelManager().addItems(data.getLongExtra("RESULT_LABEL_SELECTED", 0), itemOf(screen)), controller);
    }

    public static void handleNewLabel(Intent data, ScreenListener screen, Controller controller) {
        change(controller.getLabelManager().create(data.getStringExtra("RESULT_CREATE_NEW_LABEL"), itemOf(screen)), controller);
    }

    private static List<String> itemOf(ScreenListener screen) {
        // The screen must be an OpenItemScreen, or the cast throws ClassCastException; the list
        // holds only that one guid and can't be changed.
        return Collections.singletonList(MediaItemFactory.guidOf(((OpenItemScreen) screen).getCurrentItem()));
    }

    private static void change(Completable change, Controller controller) {
        // The Completable does nothing until subscribe() is called. The work runs on
        // Schedulers.io(), and the result comes back on the main thread, where the error message
        // can be shown.
        change.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxUtils.EMPTY_ACTION, error -> controller.getDisplayManager().showMessage(
                        controller.getLocalization().getString("common_something_went_wrong_please_try_again")));
    }
}
