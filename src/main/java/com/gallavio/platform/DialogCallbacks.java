/*
 * Single-method listeners, so DialogManager's callers can pass Java lambdas for them.
 */
package com.gallavio.platform;

/** What a dialog calls back. */
public interface DialogCallbacks {

    interface TextCallback {
        void onText(String text);
    }

    interface CancelCallback {
        void onCancel();
    }
}
