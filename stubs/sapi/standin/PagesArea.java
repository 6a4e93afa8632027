package sapi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages the app's settings list offers to read: each with its title, its address relative to
 * the server's, and the feature of the user's plan it belongs to, if any.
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
    }
}
