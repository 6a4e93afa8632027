package com.gallavio.client.source;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.domain.service.ImageUrlProvider;
import com.gallavio.util.Dimension;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The thumbnails of a source's items: each is fetched from the server once and kept in the
 * source's thumbnail cache.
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
        return Single.fromCallable(() -> {
            String guid = MediaItemFactory.guidOf(item);
            File file = new File(cache, guid);
            if (!file.exists()) {
                cache.mkdirs();
                try (InputStream in = new URL(new ImageUrlProvider(sourceConfig).getUrlForBigThumbnail(guid)).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            ThumbnailInfo info = new ThumbnailInfo();
            info.thumbnailPath = file.getPath();
            return info;
        }).subscribeOn(Schedulers.io());
    }
}
