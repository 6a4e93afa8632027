package sapi.standin;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's media items on the server: each with its guid, name, media type and size. The list
 * holds the uploads kept by {@link MediaArea} too.
 */
public class ItemsArea implements SapiStandIn.Area {

    public final List<Map<String, Object>> items = new ArrayList<>(List.of(
            item("i1", "beach.jpg", "picture", 2_000_000),
            item("i2", "party.mp4", "video", 9_000_000),
            item("i3", "song.mp3", "audio", 4_000_000)));

    public static Map<String, Object> item(String guid, String name, String mediaType, long size) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("guid", guid);
        item.put("name", name);
        item.put("mediaType", mediaType);
        item.put("size", size);
        return item;
    }

    private static Map<String, Object> item(MediaArea.Item upload) {
        return item(upload.guid, upload.name, upload.mediaType, upload.content.length);
    }

    private boolean listed(String guid) {
        return items.stream().anyMatch(item -> item.get("guid").equals(guid));
    }

    /** The item of the guid; refused when there is none. */
    Map<String, Object> find(String guid) throws SapiStandIn.Refused {
        for (Map<String, Object> item : items) {
            if (item.get("guid").equals(guid)) {
                return item;
            }
        }
        throw new SapiStandIn.Refused("MED-1404", "No item " + guid);
    }

    private MediaArea media;

    /** The listed items and the uploads. */
    private List<Map<String, Object>> all() {
        List<Map<String, Object>> all = new ArrayList<>(items);
        for (MediaArea.Item upload : media.items.values()) {
            if (!listed(upload.guid)) {
                all.add(item(upload));
            }
        }
        return all;
    }

    /** The bytes the user's items take. */
    public long used() {
        return all().stream().mapToLong(item -> ((Number) item.get("size")).longValue()).sum();
    }

    @Override
    public void register(SapiStandIn server) {
        media = server.get(MediaArea.class);
        server.route("GET", "media/items", request -> all());
        // A deleted item leaves the albums, shared links and blog posts that held it.
        server.route("DELETE", "media/{}", request -> {
            String guid = request.pathParams.get(0);
            MediaArea.Item upload = media.items.remove(guid);
            Map<String, Object> item = upload != null && !listed(guid) ? item(upload) : find(guid);
            items.remove(item);
            server.get(LabelsArea.class).albums.forEach(album -> album.guids.remove(guid));
            server.get(SharedLinksArea.class).links.forEach(link -> ((List<?>) link.get("guids")).remove(guid));
            server.get(BlogArea.class).posts.values()
                    .forEach(post -> post.getAsJsonArray("guids").remove(new JsonPrimitive(guid)));
            return item;
        });
    }
}
