package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Random;

/**
 * What the home screen shows: the daily images of its two buttons (served by this server from
 * data/images), the current notice and the member's pendencies summary.
 */
class Home {

    private static final Random RANDOM = new Random();

    static void register(ApiServer server) {
        server.route("GET", "/api/random-image", call -> randomImage(server, call));
        server.route("GET", "/images/:name", call -> image(call));
        server.route("GET", "/api/notice", call -> notice(server, call));
        server.route("POST", "/api/login-credentials/:usuario_id/pendencies", call -> pendencies(server, call));
    }

    /** GET_RANDOM_IMAGE: the URL of one of the images of the type asked ("hotel" or "destination"). */
    private static ApiServer.Reply randomImage(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String type = call.query.get("type");
        JsonObject images = server.db.getAsJsonObject("random_images");
        if (type == null || !images.has(type) || images.getAsJsonArray(type).size() == 0) {
            throw new ApiServer.Refusal(400, "Tipo de imagem inválido.", null);
        }
        String name = images.getAsJsonArray(type).get(RANDOM.nextInt(images.getAsJsonArray(type).size())).getAsString();
        // The URL names this server as the app reached it.
        String host = call.headers.getFirst("Host");
        String base = host != null ? "http://" + host : server.baseUrl();
        JsonObject answer = new JsonObject();
        answer.addProperty("url", base + "/images/" + name);
        return ApiServer.json(200, answer);
    }

    /** An image file of data/images (no token: image loaders send none). */
    private static ApiServer.Reply image(ApiServer.Call call) throws Exception {
        String name = call.param(":name");
        if (name.matches("[a-z0-9-]+\\.png")) {
            try (InputStream in = Home.class.getResourceAsStream("/images/" + name)) {
                if (in != null) {
                    return ApiServer.file(200, "image/png", in.readAllBytes());
                }
            }
        }
        throw new ApiServer.Refusal(404, "Imagem não encontrada.", null);
    }

    /** GET_NOTICE: the most recent active notice; 404 when there is none. */
    private static ApiServer.Reply notice(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        JsonObject current = null;
        for (JsonElement e : server.db.getAsJsonArray("notices")) {
            JsonObject notice = e.getAsJsonObject();
            if (notice.get("active").getAsBoolean() && (current == null
                    || notice.get("published_at").getAsString().compareTo(current.get("published_at").getAsString()) > 0)) {
                current = notice;
            }
        }
        if (current == null) {
            throw new ApiServer.Refusal(404, "Nenhum aviso no momento.", null);
        }
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"title", "content", "link", "link_title"}) {
            answer.add(key, current.get(key));
        }
        return ApiServer.json(200, answer);
    }

    /** POST_PENDENCIES: whether the member has pendencies, and the type of the first one. */
    private static ApiServer.Reply pendencies(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":usuario_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("existe_pendencias", false);
        answer.add("tipo_pendencia", null);
        for (JsonElement e : server.db.getAsJsonArray("pendencies")) {
            if (e.getAsJsonObject().get("usuario_id").getAsString().equals(userId)) {
                answer.addProperty("existe_pendencias", true);
                answer.addProperty("tipo_pendencia", e.getAsJsonObject().get("tipo").getAsString());
                break;
            }
        }
        return ApiServer.json(200, answer);
    }
}
