package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The member's own data on My Account: the CEP lookup (db "addresses"), contact and home address
 * updates, the password change and the data-sharing consent.
 */
class Profile {

    private static final String[] PHONES = {"mobile", "mobile_alternative", "home_phone",
            "home_phone_alternative", "commercial_phone", "international_phone"};
    private static final String[] ADDRESS = {"zip_code", "street", "number", "district", "city", "state"};

    static void register(ApiServer server) {
        server.route("GET", "/api/addresses", call -> addresses(server, call));
        server.route("PUT", "/api/users/:user_id/people/:person_id", call -> updateData(server, call));
        server.route("POST", "/api/users/:user_id/people/:person_id/login-credential", call -> changePassword(server, call));
        server.route("PUT", "/api/people/:person_id/privacy-data-protection", call -> privacy(server, call));
    }

    /** The member's login credential, refused when the person is not the member's own. */
    private static JsonObject own(ApiServer server, String userId, String personId) throws ApiServer.Refusal {
        JsonObject credential = Accounts.credential(server, userId);
        if (!credential.get("customer_id").getAsString().equals(personId)) {
            throw new ApiServer.Refusal(403, "Acesso não permitido para esta pessoa.", null);
        }
        return credential;
    }

    private static String text(JsonObject body, String name) {
        String value = Accounts.text(body, name);
        return value == null || value.trim().isEmpty() || value.equals("+") ? null : value.trim();
    }

    /** GET_ADDRESSES: the addresses of a CEP, at most limit of them. */
    private static ApiServer.Reply addresses(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String cep = call.query.getOrDefault("postal_code", "").replaceAll("[^0-9]", "");
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : Integer.MAX_VALUE;
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("addresses")) {
            if (answer.size() < limit && e.getAsJsonObject().get("postal_code").getAsString().equals(cep)) {
                answer.add(e.deepCopy());
            }
        }
        return ApiServer.json(200, answer);
    }

    /** PUT_PERSON_UPDATE_DATA: type contact (phones; the display line is rebuilt) or address (home). */
    private static ApiServer.Reply updateData(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonObject credential = own(server, userId, call.param(":person_id"));
        JsonObject customer = Accounts.customer(server, credential.get("customer_id").getAsInt());
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        if ("contact".equals(call.query.get("type"))) {
            if (text(body, "mobile") == null && text(body, "home_phone") == null) {
                throw new ApiServer.Refusal(400, "Informe ao menos um telefone residencial ou celular.", null);
            }
            JsonObject contact = new JsonObject();
            StringBuilder display = new StringBuilder();
            for (String phone : PHONES) {
                String value = text(body, phone);
                contact.addProperty(phone, value);
                if (value != null) {
                    display.append(display.length() > 0 ? " / " : "").append(value);
                }
            }
            contact.addProperty("phone_display", display.toString());
            customer.add("contact_info", contact);
        } else if ("address".equals(call.query.get("type"))) {
            for (String field : ADDRESS) {
                if (text(body, field) == null) {
                    throw new ApiServer.Refusal(400, "Preencha o CEP, a rua, o número, o bairro, a cidade e o estado.", null);
                }
            }
            JsonObject address = new JsonObject();
            address.addProperty("type", text(body, "type") != null ? text(body, "type") : "nacional");
            for (String field : new String[]{"street", "number", "complement", "district", "city", "state", "state_initials"}) {
                address.addProperty(field, text(body, field));
            }
            address.addProperty("zip_code", Integer.parseInt(text(body, "zip_code").replaceAll("[^0-9]", "")));
            customer.add("home_address", address);
        } else {
            throw new ApiServer.Refusal(400, "Tipo de atualização desconhecido.", null);
        }
        return ApiServer.json(200, customer.deepCopy());
    }

    /** POST_LOGIN_CREDENTIAL: with the current password right, the new one replaces it. */
    private static ApiServer.Reply changePassword(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonObject credential = own(server, userId, call.param(":person_id"));
        String newPassword = Accounts.text(call.body, "new_password");
        if (!credential.get("password").getAsString().equals(Accounts.text(call.body, "current_password"))) {
            throw new ApiServer.Refusal(400, "A senha atual está incorreta.", null);
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(Accounts.text(call.body, "confirmation_password"))) {
            throw new ApiServer.Refusal(400, "A nova senha e a confirmação não conferem.", null);
        }
        credential.addProperty("password", newPassword);
        return ApiServer.json(200, new JsonObject());
    }

    /** PUT_PERSON_PRIVACY_DATA_PROTECTION: keeps the member's choice on sharing data with partners. */
    private static ApiServer.Reply privacy(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject credential = own(server, server.requireMember(call), call.param(":person_id"));
        String choice = Accounts.text(call.body, "share_data_partners");
        if (!"ativo".equals(choice) && !"inativo".equals(choice)) {
            throw new ApiServer.Refusal(400, "Escolha se autoriza ou não o compartilhamento de dados.", null);
        }
        JsonObject customer = Accounts.customer(server, credential.get("customer_id").getAsInt());
        customer.addProperty("share_data_partners", choice);
        return ApiServer.json(200, customer.deepCopy());
    }
}
