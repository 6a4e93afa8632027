/*
 * Keeps blog posts in memory by id, seeded with one post, and serves routes to save, list, expand
 * into items and delete them.
 */
package sapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's blog posts: each with its id, title and the guids of its items. Saving a post of id
 * 0 creates it; a post needs a title.
 */
public class BlogArea implements SapiStandIn.Area {

    public final Map<Long, JsonObject> posts = new LinkedHashMap<>();
    private long lastId;

    public BlogArea() {
        JsonObject post = new JsonObject();
        post.addProperty("id", ++lastId);
        post.addProperty("title", "Summer");
        JsonArray guids = new JsonArray();
        guids.add("i1");
        guids.add("i2");
        post.add("guids", guids);
        posts.put(lastId, post);
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("POST", "blog/posts", request -> {
            JsonObject post = request.data();
            if (post.get("title").getAsString().isBlank()) {
                throw new SapiStandIn.Refused("BLG-1400", "A post needs a title");
            }
            long id = post.get("id").getAsLong();
            if (id == 0) {
                post.addProperty("id", id = ++lastId);
            } else if (!posts.containsKey(id)) {
                throw new SapiStandIn.Refused("BLG-1404", "No post " + id);
            }
            posts.put(id, post);
            return post;
        });
        server.route("GET", "blog/posts", request -> new ArrayList<>(posts.values()));
        server.route("GET", "blog/posts/{}/items", request -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement guid : find(Long.parseLong(request.pathParams.get(0))).getAsJsonArray("guids")) {
                items.add(server.get(ItemsArea.class).find(guid.getAsString()));
            }
            return items;
        });
        server.route("POST", "blog/posts/delete", request -> {
            JsonArray deleted = request.body.getAsJsonArray("data");
            // Every id is looked up before any removal, so one unknown id refuses the whole
            // request and deletes nothing.
            for (JsonElement post : deleted) {
                find(post.getAsJsonObject().get("id").getAsLong());
            }
            for (JsonElement post : deleted) {
                posts.remove(post.getAsJsonObject().get("id").getAsLong());
            }
            return deleted;
        });
    }

    private JsonObject find(long id) throws SapiStandIn.Refused {
        JsonObject post = posts.get(id);
        if (post == null) {
            throw new SapiStandIn.Refused("BLG-1404", "No post " + id);
        }
        return post;
    }
}
