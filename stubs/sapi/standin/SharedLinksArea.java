package sapi.standin;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's shared links: each shares some of the user's items (by guid) at an address. Links
 * are listed a page at a time, in the order of their ids; the cursor is the id of the next page's
 * first link, so a page starts there or, when that link is gone, at the next.
 */
public class SharedLinksArea implements SapiStandIn.Area {

    public final List<Map<String, Object>> links = new ArrayList<>(List.of(
            link(1, "i1"), link(2, "i2", "i3"), link(3, "i3")));
    private long lastId = links.size();

    private static Map<String, Object> link(long linkId, String... guids) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("linkId", linkId);
        link.put("url", "https://share.example/l/" + linkId);
        link.put("guids", new ArrayList<>(List.of(guids)));
        return link;
    }

    /** A new link of the items. */
    public Map<String, Object> add(String... guids) {
        Map<String, Object> link = link(++lastId, guids);
        links.add(link);
        return link;
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "links", request -> {
            String search = request.query.get("search");
            long from = Long.parseLong(request.query.getOrDefault("cursor", "0"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> link : links) {
                if ((search == null || ((String) link.get("url")).contains(search))
                        && (Long) link.get("linkId") >= from) {
                    found.add(link);
                }
            }
            int to = Math.min(found.size(), Integer.parseInt(request.query.getOrDefault("limit", "20")));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("links", found.subList(0, to));
            page.put("cursor", to < found.size() ? found.get(to).get("linkId").toString() : null);
            return page;
        });
        server.route("POST", "links/delete", request -> {
            List<Map<String, Object>> deleted = new ArrayList<>();
            for (JsonElement id : request.data().getAsJsonArray("ids")) {
                deleted.add(find(id.getAsLong()));
            }
            links.removeAll(deleted);
            return request.data();
        });
        server.route("POST", "media/{}/link", request ->
                add(server.get(ItemsArea.class).find(request.pathParams.get(0)).get("guid").toString()).get("url"));
        server.route("GET", "links/{}/items", request -> {
            ItemsArea items = server.get(ItemsArea.class);
            List<Map<String, Object>> shared = new ArrayList<>();
            for (Object guid : (List<?>) find(Long.parseLong(request.pathParams.get(0))).get("guids")) {
                shared.add(items.find((String) guid));
            }
            return shared;
        });
    }

    private Map<String, Object> find(long linkId) throws SapiStandIn.Refused {
        for (Map<String, Object> link : links) {
            if (((Number) link.get("linkId")).longValue() == linkId) {
                return link;
            }
        }
        throw new SapiStandIn.Refused("LNK-1404", "No link " + linkId);
    }
}
