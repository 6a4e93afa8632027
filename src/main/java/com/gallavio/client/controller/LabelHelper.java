/*
 * Holds a static rule in which readOnly wins and the label manager is asked only when the labels
 * are not shown read-only.
 */
package com.gallavio.client.controller;

import com.gallavio.client.services.LabelManager;

/** Rules about labels. */
public final class LabelHelper {

    /**
     * Holds static rules only, so it has no instances.
     */
    private LabelHelper() {
    }

    /** Whether the user can change the labels of the source, unless they are shown read-only. */
    public static boolean isEditable(int sourceId, LabelManager labelManager, boolean readOnly) {
        return !readOnly && labelManager.isEditableSource(sourceId);
    }
}
