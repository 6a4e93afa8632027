package com.gallavio.client.ui.view;

import com.gallavio.client.source.Label;

/** A screen where the label actions happen. */
public interface LabelActionsView {

    /** Asks the user for the label's new name. */
    void renameLabel(Label label);
}
