package sapi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's folders: a tree under the root folder (id 1). A new folder needs a name that no
 * other folder of its parent has.
 */
public class FoldersArea implements SapiStandIn.Area {

    public final List<Map<String, Object>> folders = new ArrayList<>(List.of(
            folder(1, 0, "My folders"), folder(2, 1, "Holidays"), folder(3, 1, "Work"), folder(4, 2, "Rome")));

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
            Map<String, Object> folder = folder(folders.size() + 1, parentId, name);
            folders.add(folder);
            return folder;
        });
    }
}
