package sapi.standin;

import java.util.Map;

/**
 * The picture of the day the server picked for the user among their items (none while
 * {@link #guid} is null), and whether the user has already been shown it.
 */
public class PicOfTheDayArea implements SapiStandIn.Area {

    public String guid = "i1";
    public boolean displayed;

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "potd", request ->
                guid == null ? null : Map.of("provider", Map.of("guid", guid), "displayed", displayed));
    }
}
