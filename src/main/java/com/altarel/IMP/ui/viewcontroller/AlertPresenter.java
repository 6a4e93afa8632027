/*
 * Shows a two-button AlertDialog, built from string resource ids, on the top activity and reports
 * the user's choice to the handler together with the presenter.
 */
package com.altarel.IMP.ui.viewcontroller;

import androidx.appcompat.app.AlertDialog;

public class AlertPresenter {

    /**
     * Asks the user on the top activity; the handler gets the presenter and 1 when the positive
     * button is chosen, 0 for the negative one.
     */
    public static void showAlert(int titleId, int messageId, int positiveId, int negativeId,
                                 ViewController presenter, ViewController.PresentationCompletionHandler handler) {
        // A top activity must be set when this runs. Dismissing the dialog without a button, for
        // example with back, calls neither lambda, so the handler is then never called.
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, (dialog, which) -> handler.viewControllerDidFinishPresentation(presenter, 1))
                .setNegativeButton(negativeId, (dialog, which) -> handler.viewControllerDidFinishPresentation(presenter, 0))
                .show();
    }
}
