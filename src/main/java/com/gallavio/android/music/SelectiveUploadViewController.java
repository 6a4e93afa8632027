/*
 * Upload controller that returns no items while a scan is flagged as running, and the parent's
 * items otherwise. The flag is read only when items load, so after clearing it the list must load
 * again for the scanned items to appear.
 */
package com.gallavio.android.music;

import com.gallavio.android.activities.UploadSourceViewController;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.transfer.upload.UploadRequest;

import java.util.Collections;
import java.util.List;

/**
 * The upload list of a screen that scans first: empty while the scan runs.
 */
public class SelectiveUploadViewController extends UploadSourceViewController {

    private boolean scanInProgress;

    public SelectiveUploadViewController(SelectiveUploadSourceScreen screen, MediaSourcePlugin plugin) {
        super(screen, plugin);
    }

    public void setScanInProgress(boolean scanInProgress) {
        this.scanInProgress = scanInProgress;
    }

    @Override
    protected List<UploadRequest> loadItems() {
        return scanInProgress ? Collections.emptyList() : super.loadItems();
    }
}
