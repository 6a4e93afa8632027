package sapi.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The user's profile: names, e-mail addresses with their validation, phones, and which profile
 * fields the user may edit.
 */
public class ProfileArea implements SapiStandIn.Area {

    /** One e-mail address; status VALIDATED, VALIDATING or NOT_YET_VALIDATED. */
    public static class Email {
        public String address;
        public boolean principal;
        public String status;
        transient String token;

        Email(String address, boolean principal, String status) {
            this.address = address;
            this.principal = principal;
            this.status = status;
        }
    }

    public final Map<String, String> properties = new LinkedHashMap<>();
    public final List<Email> emails = new ArrayList<>();
    public final List<Map<String, Object>> phones = new ArrayList<>();
    public boolean emailEditable = true;
    public long creationDate = 1_600_000_000_000L;

    /** The token of the last validation mail sent, as the user would read it in the mail. */
    public String lastValidationToken;

    public ProfileArea() {
        properties.put("firstname", "Ann");
        properties.put("lastname", "Smith");
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("phonenumber", "+15550100");
        phone.put("deviceid", 7);
        phone.put("modelid", 42);
        phone.put("carrierid", 3);
        phone.put("countrya2", "US");
        phone.put("active", true);
        phone.put("converttmz", false);
        phones.add(phone);
    }

    @Override
    public void register(SapiStandIn server) {
        server.route("GET", "profile/user", request -> {
            Map<String, Object> generic = new LinkedHashMap<>();
            generic.put("userid", SapiStandIn.USER_ID);
            generic.put("firstname", properties.get("firstname"));
            generic.put("lastname", properties.get("lastname"));
            generic.put("useremail", emails.isEmpty() ? null : emails.get(0).address);
            generic.put("emails", emails);
            generic.put("creationdate", creationDate);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("generic", generic);
            user.put("phones", phones);
            return Map.of("user", user);
        });
        server.route("GET", "profile/fields", request ->
                Map.of("profile", Map.of("fields", List.of(Map.of("name", "email", "editable", emailEditable)))));
        server.route("POST", "profile/properties", request -> {
            Map<String, String> values = new LinkedHashMap<>();
            JsonElement names = request.data().get("properties");
            if (names == null || !names.isJsonArray()) {
                throw new SapiStandIn.Refused("PRO-1000", "No properties asked for");
            }
            for (JsonElement name : names.getAsJsonArray()) {
                String value = properties.get(name.getAsString());
                if (value != null) {
                    values.put(name.getAsString(), value);
                }
            }
            return Map.of("properties", values);
        });
        server.route("POST", "profile/emails", request -> {
            JsonObject email = request.data().getAsJsonObject("email");
            String address = email == null || !email.has("address") ? "" : email.get("address").getAsString();
            if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new SapiStandIn.Refused("PRO-1002", "Not an e-mail address: " + address);
            }
            if (find(address) != null) {
                throw new SapiStandIn.Refused("PRO-1003", "The address is there already");
            }
            Email added = new Email(address, emails.isEmpty(), "NOT_YET_VALIDATED");
            emails.add(added);
            return Map.of("email", added);
        });
        server.route("POST", "profile/emails/validation", request -> {
            for (Email email : emails) {
                if (!email.status.equals("VALIDATED")) {
                    email.status = "VALIDATING";
                    email.token = UUID.randomUUID().toString();
                    lastValidationToken = email.token;
                    return Map.of("email", email);
                }
            }
            throw new SapiStandIn.Refused("PRO-1004", "No address waits for validation");
        });
        server.route("POST", "profile/emails/confirm", request -> {
            String token = request.query.get("token");
            for (Email email : emails) {
                if (email.token != null && email.token.equals(token)) {
                    email.status = "VALIDATED";
                    email.token = null;
                    return Map.of("email", email);
                }
            }
            throw new SapiStandIn.Refused("PRO-1005", "Unknown or used validation token");
        });
    }

    private Email find(String address) {
        for (Email email : emails) {
            if (email.address.equalsIgnoreCase(address)) {
                return email;
            }
        }
        return null;
    }

    /** Adds an address in the given status, as the user would have done earlier. */
    public void addEmail(String address, String status) {
        emails.add(new Email(address, emails.isEmpty(), status));
    }
}
