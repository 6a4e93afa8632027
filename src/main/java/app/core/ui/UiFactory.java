/*
 * Supplies a ThumbnailLoader lambda. For an item id and a size, it finds the item in the media
 * plugin's metadata table. It then gets the item's thumbnail file from a new ThumbnailsProvider
 * and decodes that file into a bitmap.
 */
package app.core.ui;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.ui.ThumbnailLoader;
import com.gallavio.platform.imaging.BitmapUtils;

/** Makes the parts the screens share. */
public final class UiFactory {

    private UiFactory() {
    }

    /** Loads the thumbnails of the media source's items. */
    public static ThumbnailLoader getThumbnailLoader() {
        return (itemId, size) -> {
            // Looked up on every call rather than when the loader is made, so the loader follows
            // the registry's current media plugin.
            MediaPlugin plugin = Controller.getInstance().getPluginRegistry().getPlugin(LabelManager.MEDIA_SOURCE_ID);
            ItemRecord item = MediaItemFactory.findItem(itemId, plugin.getMetadataTable());
            // An id missing from the metadata table yields null instead of a bitmap.
            if (item == null) {
                return null;
            }
            ThumbnailsProvider.ThumbnailInfo info = new ThumbnailsProvider(plugin.getThumbnailCache(), plugin.getSourceConfig(),
                    Controller.getInstance()).getThumbnail(item, plugin, size).blockingGet();
            return BitmapUtils.decodeBitmap(info.thumbnailPath, 1f);
        };
    }
}
