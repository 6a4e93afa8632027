/*
 * Source list controller that adds two menu actions. Upload queues every checked item and confirms
 * with a toast, and select all checks every row. The menu is off when the plugin can't upload, and
 * any other id returns false so the caller can handle it.
 */
package com.gallavio.android.activities;

import android.widget.Toast;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.SourceViewController;
import com.gallavio.transfer.upload.UploadQueue;
import com.gallavio.transfer.upload.UploadRequest;

import java.util.List;

import pk.com.onecloud.cloud.R;

/**
 * A source screen's list whose checked items the user uploads: all may be checked at once.
 */
public class UploadSourceViewController extends SourceViewController {

    public UploadSourceViewController(BaseSourceScreen screen, MediaSourcePlugin plugin) {
        super(screen, plugin);
    }

    @Override
    public boolean isMenuDisabled() {
        return !plugin.supportsUpload();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.menuid_upload) {
            List<UploadRequest> items = getCheckedItems();
            UploadQueue queue = UploadQueue.getInstance(screen.requireContext());
            // Items are queued one at a time, in the order getCheckedItems returns them.
            for (UploadRequest item : items) {
                queue.add(item);
            }
            // No toast when nothing was checked; with 3 items the plural resource gets 3 both to
            // choose its form and as its argument.
            if (!items.isEmpty()) {
                Toast.makeText(screen.requireContext(), screen.getResources().getQuantityString(
                        R.plurals.source_upload_queued, items.size(), items.size()), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (itemId == R.id.menuid_multiselect_selectall) {
            // Checks rows 0 to getItemCount() - 1 one at a time, leaving none unchecked.
            for (int i = 0; i < getItemCount(); i++) {
                list.setItemChecked(i, true);
            }
            return true;
        }
        return false;
    }
}
