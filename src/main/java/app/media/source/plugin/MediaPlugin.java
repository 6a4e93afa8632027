package app.media.source.plugin;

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
}
