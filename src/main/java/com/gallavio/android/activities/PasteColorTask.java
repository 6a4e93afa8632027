/*
 * A Runnable that holds a screen and a colour int from construction; running it sets that screen's
 * preview view background, so it can be posted to run later.
 */
package com.gallavio.android.activities;

/** Paints the previewer's picture area with the picked colour. */
class PasteColorTask implements Runnable {

    private final AndroidOpenItemScreen screen;
    private final int color;

    PasteColorTask(AndroidOpenItemScreen screen, int color) {
        this.screen = screen;
        this.color = color;
    }

    @Override
    public void run() {
        screen.getPreviewView().setBackgroundColor(color);
    }
}
