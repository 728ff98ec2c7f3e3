package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The members' checkouts (carts). Each seed checkout also records its member ("portal_id") and the
 * app that opened it ("owner"), which are not part of the answers.
 */
class Checkouts {

    static void register(ApiServer server) {
        server.route("GET", "/api/open-checkout", call -> openCheckout(server, call));
    }

    /** A checkout as the app reads it. */
    static JsonObject answer(JsonObject checkout) {
        JsonObject answer = checkout.deepCopy();
        answer.remove("portal_id");
        answer.remove("owner");
        return answer;
    }

    /**
     * GET_CHECKOUT: the member's latest checkout in the status asked (query portal_id, status,
     * owner); 404 when there is none, which the app reads as "no open checkout".
     */
    private static ApiServer.Reply openCheckout(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.query.get("portal_id"));
        String status = call.query.getOrDefault("status", "iniciado");
        String owner = call.query.get("owner");
        JsonObject found = null;
        for (JsonElement e : server.db.getAsJsonArray("checkouts")) {
            JsonObject checkout = e.getAsJsonObject();
            if (checkout.get("portal_id").getAsString().equals(userId)
                    && checkout.get("status").getAsString().equals(status)
                    && (owner == null || checkout.get("owner").getAsString().equals(owner))
                    && (found == null || checkout.get("id").getAsInt() > found.get("id").getAsInt())) {
                found = checkout;
            }
        }
        if (found == null) {
            throw new ApiServer.Refusal(404, "Nenhum checkout em aberto.", null);
        }
        return ApiServer.json(200, answer(found));
    }
}
