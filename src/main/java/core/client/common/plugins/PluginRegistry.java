/*
 * Keeps one media plugin per source id in a sparse array, each created from its id on
 * registration, plus a family plugin made together with the registry. The controller must be set
 * before a music plugin is registered and before getEventBus is called.
 */
package core.client.common.plugins;

import android.util.SparseArray;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.android.features.AppFeatures;
import com.gallavio.android.music.MusicSource;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.family.FamilyPlugin;

import java.util.ArrayList;

import core.client.events.AppEventBus;

/**
 * The app's source plugins by id. A plugin is created when its id is registered.
 */
public class PluginRegistry {

    private static final int MUSIC_SOURCE_ID = 512;
    private static final int MEDIA_SOURCE_ID = 2048;

    private final AppFeatures features;
    private final SparseArray<MediaPlugin> plugins = new SparseArray<>();
    private final FamilyPlugin familyPlugin = new FamilyPlugin();
    /**
     * Set after construction through setController; it is read when the music plugin is created
     * and by getEventBus.
     */
    private Controller controller;

    public PluginRegistry(AppFeatures features) {
        this.features = features;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Sets up the plugin of the user's folders, which needs no source id.
     */
    public void setupFoldersPlugin() {
    }

    public FamilyPlugin getFamilyPlugin() {
        return familyPlugin;
    }

    /**
     * Creates and registers the plugin of the source id; an id with no plugin throws.
     */
    public synchronized void registerPlugin(Integer sourceId) {
        // Registering an id again replaces its plugin with a new one. A null id throws
        // NullPointerException when it is unboxed.
        plugins.put(sourceId, createPlugin(sourceId));
    }

    private MediaPlugin createPlugin(int sourceId) {
        if (sourceId == MUSIC_SOURCE_ID) {
            MusicSource music = new MusicSource();
            // The plugin is attached to the controller held at this moment, so a later
            // setController does not reach it.
            music.attachController(controller);
            return music;
        }
        if (sourceId == MEDIA_SOURCE_ID) {
            return new MediaPlugin(sourceId, "media");
        }
        throw new IllegalArgumentException("No plugin for source " + sourceId);
    }

    public synchronized MediaPlugin getPlugin(int sourceId) {
        // Null for an id never registered.
        return plugins.get(sourceId);
    }

    public synchronized ArrayList<Integer> getSourceIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // SparseArray keeps its keys in ascending order, so ids come back sorted: registering 2048
        // and then 512 returns [512, 2048].
        for (int i = 0; i < plugins.size(); i++) {
            ids.add(plugins.keyAt(i));
        }
        return ids;
    }

    /**
     * The bus the sources' events go over: the controller's.
     */
    public AppEventBus getEventBus() {
        // Throws NullPointerException if setController has not been called.
        return controller.getEventBus();
    }
}
