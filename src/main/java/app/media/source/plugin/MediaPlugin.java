/*
 * Describes one media source by its id and name. The name keys its localized title, its database
 * table and its thumbnail folder, while configuration, downloads and the app context come from the
 * Controller singleton. Only the table is cached; every other getter looks its value up on each
 * call.
 */
package app.media.source.plugin;

import com.gallavio.android.MediaDatabase;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.storage.Table;
import com.gallavio.transfer.download.DownloadQueue;

import java.io.File;

/**
 * A source of the user's media (music, photos, ...), known by its id.
 */
public class MediaPlugin {

    private final int id;
    private final String name;
    /**
     * Built on first use by getMetadataTable and kept for the plugin's lifetime.
     */
    private Table metadataTable;

    public MediaPlugin(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Its name as the user reads it: the text of the key "<name>_title". */
    public String getDisplayName() {
        return Controller.getInstance().getLocalization().getString(name + "_title");
    }

    /**
     * The table of the plugin's items in the app's database, named after the plugin.
     */
    public synchronized Table getMetadataTable() {
        // The getter is synchronized, so concurrent first calls share one Table instead of each
        // building its own.
        if (metadataTable == null) {
            metadataTable = new Table(MediaDatabase.Companion.getInstance(Controller.getInstance().getAppContext()), name);
        }
        return metadataTable;
    }

    /** Where the thumbnails of its items are kept. */
    public File getThumbnailCache() {
        // Returns a new File on each call; the folder is not created here.
        return new File(Controller.getInstance().getAppContext().getCacheDir(), "thumbnails/" + name);
    }

    /** The settings its items are fetched with. */
    public Configuration getSourceConfig() {
        return Controller.getInstance().getConfiguration();
    }

    /** The downloads, after which the plugin's items are queried again. */
    public Object getRefreshHandler() {
        // Typed as Object, so callers cast it to use it; its value is whatever
        // DownloadQueue.getInstance returns.
        return DownloadQueue.getInstance(Controller.getInstance().getAppContext());
    }

    /** Whether its screens show how far an item's transfer has got. */
    public boolean showsProgress() {
        return true;
    }
}
