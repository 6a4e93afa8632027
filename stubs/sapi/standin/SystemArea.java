package sapi.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's description of itself: its version and the capabilities it offers, those the app
 * uses but the push of the picture of the day, which this server does not send.
 */
public class SystemArea implements SapiStandIn.Area {

    public String version = "25.0.0.3";
    public List<String> capabilities =
            new java.util.ArrayList<>(List.of("PROFILE_FIELDS_API", "EMAIL_VALIDATION", "MONTAGE"));

    @Override
    public void register(SapiStandIn server) {
        server.publicRoute("GET", "system/info", request -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("version", version);
            info.put("capabilities", capabilities);
            return info;
        });
    }
}
