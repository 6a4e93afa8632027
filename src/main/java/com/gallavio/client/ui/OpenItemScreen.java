/*
 * Contract the controller uses to drive the item previewer: action bar and tooltips, paging and
 * zoom, item details, the play button and its action, the image, progress and upload state. As a
 * ScreenListener, it also exposes its screen id and activity.
 */
package com.gallavio.client.ui;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.storage.ItemRecord;
import com.gallavio.util.ProgressInfo;

import java.util.Vector;

/**
 * The previewer as its controller sees it.
 */
public interface OpenItemScreen extends ScreenListener {

    /** What the play button does. */
    interface OpenItemAction {
        /**
         * Run by the screen when its play button is pressed; the controller hands it over through
         * showPlayButton.
         */
        void perform();
    }

    enum OpenItemState { UPLOADING, SAVING, DONE }

    void showActionBar();

    void onActionBarTapped();

    void onActionBarHidden();

    void showShareTooltip();

    void showTooltip();

    void close();

    void setDownloadIconVisible(boolean visible);

    void setZoomable(boolean isZoomable);

    void setCircularPaging(boolean circularPaging);

    void refreshItems();

    void pasteColor(int color);

    /**
     * size is a boxed Long, so callers may pass null; the two Vectors carry label and folder
     * names, and showHint travels with them.
     */
    void updateDetails(String name, Long size, Vector<String> labelNames, Vector<String> folderNames,
                       String mediaStoreUri, String[] metadataInfo, boolean showHint);

    /** Icons: 1 and 6 play, 2 open, 3 download, 4 pause. */
    void showPlayButton(OpenItemAction playAction, int icon);

    void showUnplayableMessage(String message);

    /** Shows the picture of the file, or none for null. */
    void showImage(String path);

    /** The item shown. */
    ItemRecord getCurrentItem();

    void updateProgress(ProgressInfo info);

    void updateUploadState(OpenItemState newState);

    void setLoading(boolean loading);

    void onItemAction(MediaPlugin plugin, ItemRecord item);

    Object getUiContext();

    void destroy();

    void onScreenShown();

    void onScreenHidden();
}
