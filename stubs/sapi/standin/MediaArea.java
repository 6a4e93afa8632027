package sapi.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The user's items: what is uploaded, their names and stars (saved by "save-metadata"), their
 * content for downloads and their big thumbnails. An upload may not take the items past the
 * quota of {@link AccountArea}. The items {@link ItemsArea} lists are here from the start, each
 * with a small content of its type.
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

    public final Map<String, Item> items = new LinkedHashMap<>();
    private long lastId;

    {
        for (Item item : List.of(new Item("i1", "picture", "beach.jpg", beach()),
                new Item("i2", "video", "party.mp4", party()), new Item("i3", "audio", "song.mp3", song()))) {
            items.put(item.guid, item);
        }
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("POST", "upload/{}", request -> {
            String mediaType = request.pathParams.get(0);
            String action = request.query.get("action");
            if (action == null) {
                return upload(server, mediaType, request.query.get("name"), request.content);
            } else if (action.equals("save-metadata")) {
                return saveMetadata(mediaType, request.data());
            }
            throw new SapiStandIn.Refused("SAPI-400", "No such action: " + action);
        });
        server.route("GET", "media/{}", request -> item(request.pathParams.get(0)).content);
        // Thumbnail addresses are handed out without credentials; the picture stands for its thumbnail.
        server.publicRoute("GET", "thumbnail/big/{}", request -> item(request.pathParams.get(0)).content);
    }

    private Map<String, Object> upload(SapiStandIn server, String mediaType, String name, byte[] content)
            throws SapiStandIn.Refused {
        if (name == null || content == null) {
            throw new SapiStandIn.Refused("SAPI-400", "An upload needs a name and a content");
        }
        if (server.get(ItemsArea.class).used() + content.length > server.get(AccountArea.class).quota) {
            throw new SapiStandIn.Refused("MED-1002", "Not enough storage left");
        }
        Item item = new Item("g" + ++lastId, mediaType, name, content);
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

    /** A video of no frames: an MP4 file's type box and a movie box that holds only its header. */
    private static byte[] party() {
        return ByteBuffer.allocate(140).putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"))
                .putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putLong(0).putInt(1000)
                .putInt(0).putInt(0x10000).putShort((short) 0x100).put(new byte[10])
                .putInt(0x10000).put(new byte[12]).putInt(0x10000).put(new byte[12]).putInt(0x40000000)
                .put(new byte[24]).putInt(1).array();
    }

    /** A second of silence: 38 MP3 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono) of zero samples. */
    private static byte[] song() {
        ByteBuffer mp3 = ByteBuffer.allocate(38 * 417);
        for (int frame = 0; frame < 38; frame++) {
            mp3.putInt(frame * 417, 0xFFFB90C4);
        }
        return mp3.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
