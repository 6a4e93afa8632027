/*
 * Builds and shows AlertDialogs on a screen's activity, handing the results to the plain callbacks
 * of DialogCallbacks.
 */
package com.gallavio.platform;

import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.client.ui.ScreenListener;

/** Dialogs over the app's screens. */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    /** Asks for a text, prefilled with the initial one; cancel may be null. */
    public void promptForText(ScreenListener screen, String title, String initial, boolean password, String ok,
                              DialogCallbacks.TextCallback callback, String cancel, DialogCallbacks.CancelCallback cancelCallback) {
        EditText input = new EditText(screen.getActivity());
        input.setText(initial);
        if (password) {
            // The password variation hides what is typed; otherwise the field takes ordinary text.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        new AlertDialog.Builder(screen.getActivity())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(ok, (dialog, which) -> callback.onText(input.getText().toString()))
                .setNegativeButton(cancel, (dialog, which) -> {
                    // Only the negative button reaches cancelCallback; dismissing the dialog any
                    // other way calls neither callback.
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                })
                .show();
    }
}
