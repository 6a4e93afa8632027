/*
 * Configures the music media source with the audio MIME type, source id 512 and the name "music",
 * a list layout without thumbnails, upload and playback support, and AAC and MP3 extension
 * filters. Extension entries for an item are chosen by the item's origin column: dropbox has its
 * own handler, and any other or missing origin falls back to the superclass. Playback uses
 * BackgroundPlayerLink on SDK 23 and above, and below that a player that only shows a
 * not-supported message. Attaching a controller also initializes the item manager.
 */
package com.gallavio.android.music;

import android.os.Build;

import com.gallavio.android.MainApplication;
import com.gallavio.android.activities.SourceChoiceScreen;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ExtensionsFilter;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.SimpleItemPlayer;
import com.gallavio.client.source.extension.DefaultExtensionHandler;
import com.gallavio.client.source.extension.ExtensionHandler;
import com.gallavio.client.source.extension.ExtensionSource;
import com.gallavio.client.source.external.origin.OriginExtensionSource;
import com.gallavio.client.source.table.PluginTableModel;
import com.gallavio.client.source.table.TableModel;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.storage.Table;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.client.ui.SourceScreen;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.util.ObjectUtils;

import core.client.common.localization.Localization;
import core.client.sdk.playback.PlaybackFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pk.com.onecloud.cloud.R;

/**
 *
 * This class represents the music source.
 *
 */
public class MusicSource extends MediaSourcePlugin {
    // Extension sources by item origin
    private final Map<String, ExtensionSource> extensionSources;

    public MusicSource() {
        super(512, "music");
        extensionSources = new HashMap<>();
        // The dropbox extension source wraps the external service of the same name, the one
        // external source name this class reports.
        extensionSources.put("dropbox", new OriginExtensionSource(getExternalServices().getService("dropbox")));
    }

    @Override
    public Vector<String> getSupportedMimeTypes() {
        Vector<String> v = new Vector<String>();
        v.add("audio");
        return v;
    }

    @Override
    public Vector<String> getExternalSourceNames() {
        Vector<String> v = new Vector<String>();
        v.add("dropbox");
        return v;
    }

    @Override
    public ThumbnailsGridView.LayoutType getLayoutType() {
        return ThumbnailsGridView.LayoutType.List;
    }

    @Override
    protected ExtensionHandler createExtensionHandler() {
        return new DefaultExtensionHandler();
    }

    @Override
    public List<ExtensionSource.Entry> getEntries(ItemRecord item, String format,
            Localization loc) {
        // origin stays null if reading the column throws, including a non-String value failing the
        // cast; a null or empty origin, or one with no registered source, uses the superclass
        // entries.
        String origin = null;
        try {
            origin = (String) item.getValue(item.getColumn("origin"));
        } catch (Exception ex) {}
        if (ObjectUtils.isNotNullNorEmpty(origin)) {
            ExtensionSource extensionSource = extensionSources.get(origin);
            if (extensionSource != null) {
                return extensionSource.getEntries(item, format, loc);
            }
        }
        return super.getEntries(item, format, loc);
    }

    @Override
    public boolean supportsThumbnails() {
        return false;
    }

    @Override
    protected ItemPlayer createItemPlayer() {
        if(Build.VERSION.SDK_INT < 23) {
            // Playback is not supported on these Android versions
            return new SimpleItemPlayer(this, playerContext) {
                @Override
                public boolean play(ScreenListener listener) {
                    // Instead of playing, this player shows the localized message, sets status -2
                    // and returns false.
                    MusicSource.this.controller.getDisplayManager().showMessage(
                            MusicSource.this.localization.getString("music_play_not_supported"));
                    setStatus(-2);
                    return false;
                }
            };
        } else {
            // Each call creates a new link, which only binds to the background service when it is
            // attached or played.
            return new BackgroundPlayerLink(controller, this);
        }
    }

    @Override
    public boolean supportsUpload() {
        return true;
    }

    @Override
    public boolean supportsPlayback() {
        return true;
    }

    @Override
    protected long getMaxItemSize() {
        // The size limit is read from configuration rather than fixed here.
        return configuration.getMaxMusicItemSize();
    }

    @Override
    public String getScreenName() {
        return "music";
    }

    @Override
    public SourceScreen createFullUploadScreen() {
        return new FullUploadSourceScreen();
    }

    @Override
    public SourceScreen createSelectiveUploadScreen() {
        return new SelectiveUploadSourceScreen();
    }

    @Override
    public SourceScreen createChoiceScreen() {
        return new SourceChoiceScreen();
    }

    @Override
    public Collection<ExtensionsFilter> getExtensionsFilters() {
        List<ExtensionsFilter> list = new ArrayList<>();
        // Labels and extension lists come from the application object obtained through
        // Controller.getInstance(), not through this plugin's controller field.
        MainApplication application = (MainApplication) Controller.getInstance().getAppContext();

        // The AAC filter is listed before MP3, and both show the music filter icon.
        list.add(new ExtensionsFilter(application.getLocalizedString(R.string.filter_by_extension_aac), R.drawable.ic_filter_music,
            application.getLocalizedArray(R.array.extensions_aac)));
        list.add(new ExtensionsFilter(application.getLocalizedString(R.string.filter_by_extension_mp3), R.drawable.ic_filter_music,
            application.getLocalizedArray(R.array.extensions_mp3)));
        return list;
    }

    @Override
    public String getDefaultMediaTypeName() {
        // The name is derived from the playback factory's audio media type.
        return getMediaTypeName(PlaybackFactory.forMediaType("audio").getMediaType());
    }

    @Override
    public void attachController(Controller controller) {
        super.attachController(controller);
        // This runs after super.attachController, so the controller is in place when the item
        // manager initializes.
        getItemManager().initialize();
    }

    @Override
    public TableModel createTableModel(Table table) {
        return new PluginTableModel(table, this, controller);
    }
}
