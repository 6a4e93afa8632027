/*
 * Base of the screens and panels, with the callback that tells whoever presented a controller that
 * it ended and with what result.
 */
package com.altarel.IMP.ui.viewcontroller;

/**
 * A screen or panel presented to the user.
 */
public class ViewController {

    /** Told when a presented view controller is done; the result tells which way (1: confirmed). */
    public interface PresentationCompletionHandler {
        void viewControllerDidFinishPresentation(ViewController viewController, int result);
    }
}
