package sapi.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's account: the subscription (plan, quota, which uploads may not pass, and the space the user's items
 * take), the features of the plan, and the trash.
 * Features are inactive unless a test turns one on; no plan is promoted unless a test names one.
 */
public class AccountArea implements SapiStandIn.Area {

    public String plan = "free";
    public long quota = 5L * 1024 * 1024 * 1024;
    public final List<String> features = new ArrayList<>(List.of("securelinks", "viewandedit", "pdfviewer"));
    public final List<String> activeFeatures = new ArrayList<>();
    public String promotedPlan;
    public final List<String> trash = new ArrayList<>(List.of("old-photo.jpg", "old-song.mp3"));

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "user/subscription", request ->
                Map.of("plan", plan, "quota", quota, "used", server.get(ItemsArea.class).used()));
        server.route("GET", "user/features", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : features) {
                Map<String, Object> feature = new LinkedHashMap<>();
                feature.put("name", name);
                feature.put("status", activeFeatures.contains(name) ? "ACTIVE" : "INACTIVE");
                list.add(feature);
            }
            return Map.of("features", list);
        });
        server.route("GET", "plans/promoted", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("plan", promotedPlan == null ? null : Map.of("name", promotedPlan));
            return answer;
        });
        server.route("DELETE", "trash", request -> {
            int emptied = trash.size();
            trash.clear();
            return Map.of("emptied", emptied);
        });
    }
}
