package sapi.standin;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's labels (albums) of items of {@link ItemsArea}: a name, a date, an origin ("ALBUM", or
 * "FACE" for the pictures of one face), the items by guid (the first is the cover), the address it
 * is shared at (a link of {@link SharedLinksArea}) and its members. Label 0 is the collection of
 * all the user's labels.
 */
public class LabelsArea implements SapiStandIn.Area {

    public static class Album {
        public final long id;
        public String name;
        public final String date;
        public final String origin;
        public final List<String> guids;
        public final List<String> members;
        public String link;

        public Album(long id, String name, String date, String origin, List<String> members, String... guids) {
            this.id = id;
            this.name = name;
            this.date = date;
            this.origin = origin;
            this.members = members;
            this.guids = new ArrayList<>(List.of(guids));
        }
    }

    public String collectionName = "Albums";
    public final List<Album> albums = new ArrayList<>(List.of(
            new Album(1, "Holidays", "14 July 2026", "ALBUM", List.of("anna@example.com"), "i1", "i2"),
            new Album(2, "Anna", "2 May 2026", "FACE", List.of(), "i1", "i3")));
    private long lastId = albums.size();

    @Override
    public void register(SapiStandIn server) {
        ItemsArea items = server.get(ItemsArea.class);
        server.route("GET", "labels/{}", request -> {
            if (!request.pathParams.get(0).equals("0")) {
                return answer(items, find(request));
            }
            List<Object> labels = new ArrayList<>();
            for (Album album : albums) {
                labels.add(answer(items, album));
            }
            return Map.of("id", 0, "name", collectionName, "origin", "COLLECTION", "labels", labels);
        });
        server.route("PUT", "labels/{}", request -> {
            String name = request.data().get("name").getAsString();
            if (name.isEmpty()) {
                throw new SapiStandIn.Refused("LBL-400", "A label needs a name");
            }
            find(request).name = name;
            return name;
        });
        server.route("DELETE", "labels/{}", request -> albums.remove(find(request)));
        server.route("POST", "labels", request -> {
            String name = request.data().get("name").getAsString();
            if (name.isEmpty()) {
                throw new SapiStandIn.Refused("LBL-400", "A label needs a name");
            }
            Album album = new Album(++lastId, name,
                    LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)), "ALBUM", new ArrayList<>());
            for (JsonElement guid : request.data().getAsJsonArray("guids")) {
                items.find(guid.getAsString());
                album.guids.add(guid.getAsString());
            }
            albums.add(album);
            return answer(items, album);
        });
        server.route("POST", "labels/{}/items", request -> {
            Album album = find(request);
            for (JsonElement guid : request.data().getAsJsonArray("guids")) {
                items.find(guid.getAsString());
                if (!album.guids.contains(guid.getAsString())) {
                    album.guids.add(guid.getAsString());
                }
            }
            return album.guids;
        });
        server.route("POST", "labels/{}/link", request -> {
            Album album = find(request);
            if (album.link == null) {
                album.link = (String) server.get(SharedLinksArea.class)
                        .add(album.guids.toArray(new String[0])).get("url");
            }
            return album.link;
        });
        server.route("DELETE", "labels/{}/link", request -> {
            Album album = find(request);
            server.get(SharedLinksArea.class).links.removeIf(link -> link.get("url").equals(album.link));
            album.link = null;
            return true;
        });
    }

    private static Map<String, Object> answer(ItemsArea items, Album album) throws SapiStandIn.Refused {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", album.id);
        answer.put("name", album.name);
        answer.put("date", album.date);
        answer.put("origin", album.origin);
        List<Object> found = new ArrayList<>();
        for (String guid : album.guids) {
            found.add(items.find(guid));
        }
        answer.put("items", found);
        answer.put("link", album.link);
        answer.put("members", album.members);
        return answer;
    }

    private Album find(SapiStandIn.Request request) throws SapiStandIn.Refused {
        for (Album album : albums) {
            if (String.valueOf(album.id).equals(request.pathParams.get(0))) {
                return album;
            }
        }
        throw new SapiStandIn.Refused("LBL-404", "No label " + request.pathParams.get(0));
    }
}
