/*
 * Base of a media source. Subclasses supply the supported types, screens, size limit and player,
 * and this class adds the shared parts. attachController must run first, because it fills the
 * controller, localization, player context and configuration that the scan and the localized names
 * read. The device scan asks MediaStore for files of the first supported type under the size limit
 * and keeps the list in deviceItems. getDeviceItems serves that list, and the media scanner
 * refreshes it. The item player is built once, on demand.
 */
package com.gallavio.android.source.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ExtensionsFilter;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.extension.ExtensionHandler;
import com.gallavio.client.source.extension.ExtensionSource;
import com.gallavio.client.source.external.ExternalServices;
import com.gallavio.client.source.scanner.Scanner;
import com.gallavio.client.source.table.TableModel;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.storage.Table;
import com.gallavio.client.ui.SourceScreen;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.transfer.upload.UploadRequest;

import core.client.common.localization.Localization;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A source of the user's media of some mime types: its screens, its player, and its scan of the
 * device for the files of those types up to its maximum size.
 */
public abstract class MediaSourcePlugin extends MediaPlugin implements SourcePlugin {

    /**
     * Null until attachController runs; scanDevice reads the app context through it.
     */
    protected Controller controller;
    protected Localization localization;
    protected Context playerContext;
    protected Configuration configuration;
    private final ExternalServices externalServices = new ExternalServices();
    private ItemPlayer itemPlayer;
    /**
     * Null until the first scan ends, then replaced as a whole by each scan, under this object's
     * lock.
     */
    private List<UploadRequest> deviceItems;

    public MediaSourcePlugin(int sourceId, String name) {
        super(sourceId, name);
    }

    public abstract Vector<String> getSupportedMimeTypes();

    public abstract Vector<String> getExternalSourceNames();

    public abstract ThumbnailsGridView.LayoutType getLayoutType();

    protected abstract ExtensionHandler createExtensionHandler();

    public abstract boolean supportsThumbnails();

    protected abstract ItemPlayer createItemPlayer();

    public abstract boolean supportsUpload();

    public abstract boolean supportsPlayback();

    protected abstract long getMaxItemSize();

    public abstract String getScreenName();

    public abstract SourceScreen createFullUploadScreen();

    public abstract SourceScreen createSelectiveUploadScreen();

    public abstract SourceScreen createChoiceScreen();

    public abstract Collection<ExtensionsFilter> getExtensionsFilters();

    public abstract String getDefaultMediaTypeName();

    public abstract TableModel createTableModel(Table table);

    /**
     * The three values are read from the controller once, here, and are not read again later.
     */
    public void attachController(Controller controller) {
        this.controller = controller;
        localization = controller.getLocalization();
        playerContext = controller.getPlayerContext();
        configuration = controller.getConfiguration();
    }

    public ExternalServices getExternalServices() {
        return externalServices;
    }

    /** The item's details: its name. */
    public List<ExtensionSource.Entry> getEntries(ItemRecord item, String format, Localization loc) {
        // One entry: the localized label item_details_name paired with the value of the item's
        // name column, cast to String.
        return Collections.singletonList(new ExtensionSource.Entry(loc.getString("item_details_name"),
                (String) item.getValue(item.getColumn("name"))));
    }

    public String getMediaTypeName(String mediaType) {
        // The key is built from the type, so "video" looks up media_type_video; localization is
        // null until attachController has run.
        return localization.getString("media_type_" + mediaType);
    }

    /** The plugin's items kept on the device. */
    public Table getItemManager() {
        return getMetadataTable();
    }

    /** The one player of the plugin's items. */
    public synchronized ItemPlayer getItemPlayer() {
        // The lock makes concurrent first calls share one player instead of each creating its own.
        if (itemPlayer == null) {
            itemPlayer = createItemPlayer();
        }
        return itemPlayer;
    }

    @Override
    public Scanner getMediaScanner() {
        // Completable.fromAction runs a fresh scan on each subscription, on whatever thread
        // subscribes, and replaces deviceItems when it ends.
        return options -> Completable.fromAction(this::scanDevice);
    }

    /** The device's files found by the last scan, scanning first if none ran yet. */
    public synchronized List<UploadRequest> getDeviceItems() {
        // Only a missing list starts a scan; an empty result from an earlier scan is returned as
        // it is. The scan runs while this lock is held, so other callers wait for it.
        if (deviceItems == null) {
            scanDevice();
        }
        return deviceItems;
    }

    private void scanDevice() {
        // Only the first supported type is scanned, as the part before the slash: "image" becomes
        // the pattern image/%, which matches image/jpeg and image/png. An empty list throws from
        // Vector.get.
        String mediaType = getSupportedMimeTypes().get(0);
        List<UploadRequest> found = new ArrayList<>();
        Uri files = MediaStore.Files.getContentUri("external");
        // The projection order fixes the column indexes read below: 0 is the id, 1 the display
        // name and 2 the size. Rows come sorted by display name, and a limit of 1000 keeps only
        // files of 1000 bytes or less.
        try (Cursor cursor = controller.getAppContext().getContentResolver().query(files,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE},
                MediaStore.MediaColumns.MIME_TYPE + " LIKE ? AND " + MediaStore.MediaColumns.SIZE + " <= ?",
                new String[]{mediaType + "/%", String.valueOf(getMaxItemSize())}, MediaStore.MediaColumns.DISPLAY_NAME)) {
            // A null cursor leaves the list empty. try-with-resources skips closing a null
            // resource and closes a real one even when reading a row throws.
            while (cursor != null && cursor.moveToNext()) {
                // The item's URI is the files URI with the row id appended as its last path
                // segment.
                found.add(new UploadRequest(Uri.withAppendedPath(files, cursor.getString(0)), cursor.getString(1),
                        cursor.getLong(2), mediaType));
            }
        }
        // The list is built without the lock, and only the swap takes it; when called from
        // getDeviceItems the lock is already held, and Java locks are reentrant.
        synchronized (this) {
            deviceItems = found;
        }
    }
}
