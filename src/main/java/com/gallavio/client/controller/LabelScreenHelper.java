package com.gallavio.client.controller;

/** What a label screen's presenter has its screen do. */
public interface LabelScreenHelper {

    /** Takes away the tips shown over the screen's header. */
    void hideTips();
}
