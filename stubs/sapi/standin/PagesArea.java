package sapi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages the app's settings list offers to read: each with its title, its address relative to
 * the server's, and the feature of the user's plan it belongs to, if any. Each is served there.
 */
public class PagesArea implements SapiStandIn.Area {

    public final List<Map<String, String>> pages = new ArrayList<>(List.of(
            page("Privacy policy", "pages/privacy", null),
            page("Terms of use", "pages/terms", null),
            page("Secure links", "pages/securelinks", "securelinks")));

    public static Map<String, String> page(String title, String link, String feature) {
        Map<String, String> page = new LinkedHashMap<>();
        page.put("title", title);
        page.put("link", link);
        page.put("feature", feature);
        return page;
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "configuration/pages", request -> Map.of("pages", pages));
        // A web page opens a listed page without the user's credentials: a plain page of its title.
        server.publicRoute("GET", "pages/{}", request -> {
            for (Map<String, String> page : pages) {
                if (page.get("link").equals("pages/" + request.pathParams.get(0))) {
                    String title = page.get("title");
                    return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                            + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            throw new SapiStandIn.Refused(404, "PAG-1404", "No page " + request.pathParams.get(0));
        });
    }
}
