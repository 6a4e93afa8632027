package app.media.source.plugin;

import com.gallavio.client.storage.Table;

/**
 * A source of the user's media (music, photos, ...), known by its id.
 */
public class MediaPlugin {

    private final int id;
    private final String name;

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

    /**
     * The local table of the plugin's items: the one media table.
     */
    public Table getSource() {
        return new Table("media");
    }
}
