/*
 * Downloads server images into a cache directory, keyed by the last path segment of each address,
 * and returns the file on the io scheduler. A later request whose address ends in the same segment
 * gets the stored file without a download. getThumbnail builds the big-thumbnail address from the
 * item's guid and the source configuration, then wraps the file's path in ThumbnailInfo.
 */
package com.gallavio.client.source;

import android.net.Uri;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.domain.service.ImageUrlProvider;
import com.gallavio.transfer.QueueTransferEngine;
import com.gallavio.util.Dimension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * The thumbnails of a source's items: each is fetched from the server once and kept in the
 * source's thumbnail cache. The app's other images from the server come through it too.
 */
public class ThumbnailsProvider {

    /** Where an item's thumbnail is on the device. */
    public static class ThumbnailInfo {
        public String thumbnailPath;
        public String itemPath;
    }

    private final File cache;
    private final Configuration sourceConfig;

    public ThumbnailsProvider(File thumbnailCache, Configuration sourceConfig, Controller controller) {
        this.cache = thumbnailCache;
        this.sourceConfig = sourceConfig;
    }

    public Single<ThumbnailInfo> getThumbnail(ItemRecord item, MediaPlugin plugin, Dimension size) {
        // Only thumbnailPath is filled in; itemPath is left null.
        return getFile(new ImageUrlProvider(sourceConfig).getUrlForBigThumbnail(MediaItemFactory.guidOf(item))).map(file -> {
            ThumbnailInfo info = new ThumbnailInfo();
            info.thumbnailPath = file.getPath();
            return info;
        });
    }

    /** The file of the server address, kept in the cache under the address's last part (a guid). */
    public Single<File> getFile(String url) {
        return Single.fromCallable(() -> {
            File file = new File(cache, Uri.parse(url).getLastPathSegment());
            // An existing file is returned as it is, without being checked against the server.
            if (!file.exists()) {
                // Creates the cache directory on the first download; once it exists, the call
                // changes nothing.
                cache.mkdirs();
                // try-with-resources closes both streams even when the copy fails, and any error
                // fails the Single.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    // The progress callback does nothing, so no progress is reported.
                    QueueTransferEngine.Companion.copy(in, out, 0, percent -> Unit.INSTANCE);
                }
            }
            return file;
        }).subscribeOn(Schedulers.io());
    }
}
