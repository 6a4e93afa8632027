/*
 * Shares a MediaItem. performAction turns the item's file path into a content URI through the
 * FileProvider with authority "<package>.files", has ShareIntentProvider build the share intent
 * for the top activity, grants read access to the URI, and starts a chooser titled with the item's
 * title.
 */
package com.altarel.IMP.ui.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.altarel.IMP.medialibrary.MediaItem;
import com.altarel.IMP.ui.viewcontroller.ActivityUtils;
import com.altarel.IMP.ui.viewcontroller.ViewController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.share.intent.impl.ShareIntentProvider;

import java.io.File;

/**
 * Does what the user asks with a media item of this device: hands it to the app the user picks
 * in the system's chooser.
 */
public class ActionManager {

    private static final ActionManager instance = new ActionManager();

    public static ActionManager getInstance() {
        return instance;
    }

    /** Offers the item's file, through the app's file provider, on the top activity. */
    public void performAction(MediaItem item, ViewController viewController) {
        Context context = Controller.getInstance().getAppContext();
        // The file must lie in a folder the provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files",
                new File(item.getURL().getPath()));
        Activity activity = ActivityUtils.getTopActivity();
        // blockingGet holds the calling thread until the share intent is ready.
        Intent share = new ShareIntentProvider(uri, activity).getIntent().blockingGet().get().getIntent();
        // Without this flag, the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needs a top activity to be set, because the chooser is started from it.
        activity.startActivity(Intent.createChooser(share, item.getTitle()));
    }
}
