/*
 * Presenter of an album screen that forwards the collapse of its title to a LabelScreenHelper to
 * hide tips.
 */
package com.gallavio.client.controller;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.ui.AlbumScreen;

/** The presenter of an album's screen. */
public class AlbumPresenter extends LabelPresenter {

    /**
     * Supplied by the caller; the only collaborator this class keeps.
     */
    private final LabelScreenHelper helper;

    public AlbumPresenter(Controller controller, AlbumScreen screen, MediaPlugin sourcePlugin, Long labelId,
                          LabelScreenHelper helper) {
        this.helper = helper;
    }

    /** The header's montage button is out of sight: so is its tip. */
    public void onTitleCollapsed() {
        helper.hideTips();
    }
}
