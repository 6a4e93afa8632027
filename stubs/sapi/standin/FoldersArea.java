/*
 * Keeps a folder tree and a map of folder links in memory, with Holidays linked from the start,
 * and serves routes to create, rename, delete and list folders and to create, change, read and
 * remove their links.
 */
package sapi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's folders: a tree under the root folder (id 1). A new folder needs a name that no
 * other folder of its parent has. A folder shared by link ("Holidays") has its link in [links]:
 * url, password ("" for none), minutes until it expires (0 for never) and allowchanges. The password
 * and the expiry need the user's feature "securelinks" active, allowchanges "viewandedit".
 */
public class FoldersArea implements SapiStandIn.Area {

    public final List<Map<String, Object>> folders = new ArrayList<>(List.of(
            folder(1, 0, "My folders"), folder(2, 1, "Holidays"), folder(3, 1, "Work"), folder(4, 2, "Rome")));
    private long lastId = folders.size();

    public final Map<Long, Map<String, Object>> links = new LinkedHashMap<>();

    {
        link(folders.get(1));
    }

    private static final int PAGE = 20;

    private Map<String, Object> find(String folderId) throws SapiStandIn.Refused {
        for (Map<String, Object> folder : folders) {
            if (folder.get("folderId").toString().equals(folderId)) {
                return folder;
            }
        }
        throw new SapiStandIn.Refused("FOL-1404", "No folder " + folderId);
    }

    /** The folder's link, made when it has none; the folder is then shared. */
    private Map<String, Object> link(Map<String, Object> folder) {
        folder.put("isShared", true);
        return links.computeIfAbsent((Long) folder.get("folderId"), id -> {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("url", "https://links.example/f/" + id);
            link.put("password", "");
            link.put("expires", 0L);
            link.put("allowchanges", false);
            return link;
        });
    }

    private static Map<String, Object> folder(long folderId, long parentId, String name) {
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("folderId", folderId);
        folder.put("parentId", parentId);
        folder.put("name", name);
        folder.put("isShared", false);
        return folder;
    }

    private List<Map<String, Object>> children(long parentId) {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> folder : folders) {
            if (((Number) folder.get("parentId")).longValue() == parentId) {
                children.add(folder);
            }
        }
        return children;
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "folders/root", request -> folders.get(0));
        server.route("GET", "folders/{}/subfolders", request -> children(Long.parseLong(request.pathParams.get(0))));
        server.route("POST", "folders", request -> {
            String name = request.data().get("name").getAsString().trim();
            long parentId = request.data().get("parentId").getAsLong();
            if (name.isEmpty()) {
                throw new SapiStandIn.Refused("FOL-1400", "A folder needs a name");
            }
            for (Map<String, Object> sibling : children(parentId)) {
                if (sibling.get("name").equals(name)) {
                    throw new SapiStandIn.Refused("FOL-1409", "There is a folder " + name + " already");
                }
            }
            Map<String, Object> folder = folder(++lastId, parentId, name);
            folders.add(folder);
            return folder;
        });
        server.route("DELETE", "folders/{}", request -> {
            Map<String, Object> folder = find(request.pathParams.get(0));
            folders.remove(folder);
            links.remove(((Number) folder.get("folderId")).longValue());
            return folder;
        });
        server.route("PUT", "folders/{}", request -> {
            Map<String, Object> folder = find(request.pathParams.get(0));
            folder.put("name", request.data().get("name").getAsString());
            return folder;
        });
        server.route("GET", "folders/linked", request -> {
            List<Map<String, Object>> linked = new ArrayList<>();
            for (Long folderId : links.keySet()) {
                linked.add(find(folderId.toString()));
            }
            // Pages hold 20: with 25 linked folders, no cursor gives items 0 to 19 and nextCursor
            // "20", and cursor 20 gives 20 to 24 and null.
            int from = request.query.containsKey("cursor") ? Integer.parseInt(request.query.get("cursor")) : 0;
            int to = Math.min(linked.size(), from + PAGE);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("items", linked.subList(from, to));
            page.put("nextCursor", to < linked.size() ? String.valueOf(to) : null);
            return page;
        });
        server.route("GET", "folders/{}/links", request -> {
            Map<String, Object> link = links.get(((Number) find(request.pathParams.get(0)).get("folderId")).longValue());
            if (link == null) {
                return List.of();
            }
            Map<String, Object> answer = new LinkedHashMap<>(link);
            answer.remove("url");
            answer.put("folderid", Long.parseLong(request.pathParams.get(0)));
            // The answer says only whether a password is set, and drops the url.
            answer.put("password", !link.get("password").toString().isEmpty());
            return List.of(answer);
        });
        server.route("POST", "folders/{}/link", request -> link(find(request.pathParams.get(0))).get("url"));
        server.route("PUT", "folders/{}/link", request -> {
            Map<String, Object> folder = find(request.pathParams.get(0));
            com.google.gson.JsonObject change = request.data();
            List<String> active = server.get(AccountArea.class).activeFeatures;
            // The plan check runs before link(), so a refused change neither shares the folder nor
            // touches its link.
            if ((change.has("password") || change.has("expirationDays")) && !active.contains("securelinks")
                    || change.has("allowchanges") && !active.contains("viewandedit")) {
                throw new SapiStandIn.Refused("FOL-1403", "The user's plan does not allow this setting of a link");
            }
            Map<String, Object> link = link(folder);
            if (change.has("password")) link.put("password", change.get("password").getAsString());
            if (change.has("expirationDays")) link.put("expires", change.get("expirationDays").getAsLong());
            if (change.has("allowchanges")) link.put("allowchanges", change.get("allowchanges").getAsBoolean());
            return link.get("url");
        });
        server.route("DELETE", "folders/{}/link", request -> {
            Map<String, Object> folder = find(request.pathParams.get(0));
            folder.put("isShared", false);
            return links.remove((Long) folder.get("folderId")).get("url");
        });
    }
}
