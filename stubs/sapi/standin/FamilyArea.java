/*
 * Records invited addresses in memory; one malformed address refuses the whole request, and none
 * are added.
 */
package sapi.standin;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's family: the addresses invited into it.
 */
public class FamilyArea implements SapiStandIn.Area {

    public final List<String> invited = new ArrayList<>();

    @Override
    public void register(SapiStandIn server) {
        server.route("POST", "family/invitations", request -> {
            JsonElement emails = request.data().get("emails");
            if (emails == null || !emails.isJsonArray() || emails.getAsJsonArray().size() == 0) {
                throw new SapiStandIn.Refused("FAM-1000", "Nobody to invite");
            }
            List<String> added = new ArrayList<>();
            for (JsonElement email : emails.getAsJsonArray()) {
                String address = email.getAsString();
                if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new SapiStandIn.Refused("FAM-1001", "Not an e-mail address: " + address);
                }
                added.add(address);
            }
            invited.addAll(added);
            return Map.of("emails", added);
        });
    }
}
