package sapi.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The user's items: what is uploaded, their names and stars (saved by "save-metadata"), their
 * content for downloads and their big thumbnails. The user is on the free plan, whose storage is
 * {@link #quotaBytes}. The picture listed as "i1" by {@link ItemsArea} is here from the start.
 */
public class MediaArea implements SapiStandIn.Area {

    /** One item of the user. */
    public static class Item {
        public final String guid;
        public final String mediaType;
        public String name;
        public boolean favorite;
        public final byte[] content;
        /** The server has not yet finished with the item; its metadata can't be saved yet. */
        public boolean processing;

        public Item(String guid, String mediaType, String name, byte[] content) {
            this.guid = guid;
            this.mediaType = mediaType;
            this.name = name;
            this.content = content;
        }
    }

    public final Map<String, Item> items = new LinkedHashMap<>(Map.of("i1", new Item("i1", "picture", "beach.jpg", beach())));
    public long quotaBytes = 5 * 1024 * 1024;

    @Override
    public void register(SapiStandIn server) {
        server.route("POST", "upload/{}", request -> {
            String mediaType = request.pathParams.get(0);
            String action = request.query.get("action");
            if (action == null) {
                return upload(mediaType, request.query.get("name"), request.content);
            } else if (action.equals("save-metadata")) {
                return saveMetadata(mediaType, request.data());
            }
            throw new SapiStandIn.Refused("SAPI-400", "No such action: " + action);
        });
        server.route("GET", "media/{}", request -> item(request.pathParams.get(0)).content);
        // Thumbnail addresses are handed out without credentials; the picture stands for its thumbnail.
        server.publicRoute("GET", "thumbnail/big/{}", request -> item(request.pathParams.get(0)).content);
    }

    private Map<String, Object> upload(String mediaType, String name, byte[] content) throws SapiStandIn.Refused {
        if (name == null || content == null) {
            throw new SapiStandIn.Refused("SAPI-400", "An upload needs a name and a content");
        }
        long used = 0;
        for (Item item : items.values()) {
            used += item.content.length;
        }
        if (used + content.length > quotaBytes) {
            throw new SapiStandIn.Refused("MED-1002", "Not enough storage left");
        }
        Item item = new Item("g" + (items.size() + 1), mediaType, name, content);
        items.put(item.guid, item);
        return Map.of("id", item.guid);
    }

    private Map<String, Object> saveMetadata(String mediaType, com.google.gson.JsonObject data) throws SapiStandIn.Refused {
        Item item = items.get(data.has("id") ? data.get("id").getAsString() : "");
        if (item == null || !item.mediaType.equals(mediaType)) {
            throw new SapiStandIn.Refused("MED-1001", "No such item");
        }
        if (item.processing) {
            throw new SapiStandIn.Refused("MED-1000", "The item is being processed");
        }
        if (data.has("name")) {
            item.name = data.get("name").getAsString();
        }
        if (data.has("favorite")) {
            item.favorite = data.get("favorite").getAsBoolean();
        }
        return Map.of("id", item.guid);
    }

    private Item item(String guid) throws SapiStandIn.Refused {
        Item item = items.get(guid);
        if (item == null) {
            throw new SapiStandIn.Refused(404, "MED-1001", "No such item");
        }
        return item;
    }

    /** A picture of a beach: sky above sand. */
    private static byte[] beach() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y < 24 ? 0x87CEEB : 0xE8D5A0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
