package sapi.standin;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's labels (albums) of items of {@link ItemsArea}: a name, a date, an origin ("ALBUM", or
 * "FACE" for the pictures of one face), the items by guid, a cover, the address it is shared at
 * (a link of {@link SharedLinksArea}) and the members it is shared with. Label 0 is the
 * collection of all the user's labels.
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

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "labels/{}", request -> {
            long id = Long.parseLong(request.pathParams.get(0));
            if (id != 0) {
                return answer(server, find(id));
            }
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("id", 0);
            all.put("name", collectionName);
            all.put("origin", "COLLECTION");
            List<Object> labels = new ArrayList<>();
            for (Album album : albums) {
                labels.add(answer(server, album));
            }
            all.put("labels", labels);
            return all;
        });
        server.route("PUT", "labels/{}", request -> {
            String name = request.data().get("name").getAsString();
            if (name.isEmpty()) {
                throw new SapiStandIn.Refused("LBL-400", "A label needs a name");
            }
            Album album = find(request);
            album.name = name;
            return answer(server, album);
        });
        server.route("DELETE", "labels/{}", request -> {
            albums.remove(find(request));
            return request.pathParams.get(0);
        });
        server.route("POST", "labels/{}/items", request -> {
            Album album = find(request);
            for (JsonElement guid : request.data().getAsJsonArray("guids")) {
                server.get(ItemsArea.class).find(guid.getAsString());
                if (!album.guids.contains(guid.getAsString())) {
                    album.guids.add(guid.getAsString());
                }
            }
            return answer(server, album);
        });
        server.route("POST", "labels/{}/link", request -> {
            Album album = find(request);
            if (album.link == null) {
                SharedLinksArea shared = server.get(SharedLinksArea.class);
                Map<String, Object> link = SharedLinksArea.link(shared.links.size() + 1, album.guids.toArray(new String[0]));
                shared.links.add(link);
                album.link = (String) link.get("url");
            }
            return album.link;
        });
        server.route("DELETE", "labels/{}/link", request -> {
            Album album = find(request);
            server.get(SharedLinksArea.class).links.removeIf(link -> link.get("url").equals(album.link));
            album.link = null;
            return answer(server, album);
        });
    }

    /** The label with its items as {@link ItemsArea} holds them; the first item is its cover. */
    private Map<String, Object> answer(SapiStandIn server, Album album) throws SapiStandIn.Refused {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", album.id);
        answer.put("name", album.name);
        answer.put("date", album.date);
        answer.put("origin", album.origin);
        List<Object> items = new ArrayList<>();
        for (String guid : album.guids) {
            items.add(server.get(ItemsArea.class).find(guid));
        }
        answer.put("items", items);
        answer.put("link", album.link);
        answer.put("members", album.members);
        return answer;
    }

    private Album find(SapiStandIn.Request request) throws SapiStandIn.Refused {
        return find(Long.parseLong(request.pathParams.get(0)));
    }

    private Album find(long id) throws SapiStandIn.Refused {
        for (Album album : albums) {
            if (album.id == id) {
                return album;
            }
        }
        throw new SapiStandIn.Refused("LBL-404", "No label " + id);
    }
}
