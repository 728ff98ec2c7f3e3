/*
 * Serves the support endpoints from the in-memory server.db: it filters the FAQ, lists the
 * caller's service requests newest first, returns a request's comment thread and the rating scale,
 * and handles two writes. Each route with a request id in its path goes through own, which answers
 * 404 unless that request belongs to the calling member. A reply appends a comment whose id is one
 * above the highest comment id across all requests, sets permite_replica to false on every earlier
 * comment in the thread, and puts the request in progress. A rating attaches the chosen scale
 * entry to an attendant comment that still has permite_replica set, then marks the request solved.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Member support: the FAQ, and the member's service requests with their comment thread, the
 * rating scale, replies ("not solved") and ratings ("solved").
 */
class Support {

    private static final int STATUS_IN_PROGRESS = 3;
    private static final int STATUS_SOLVED = 17;

    static void register(ApiServer server) {
        server.route("GET", "/api/faq", call -> faq(server, call));
        server.route("GET", "/api/solicitacoes-atendimento", call -> requests(server, call));
        server.route("GET", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id", call -> ApiServer.json(200, view(server, own(server, call))));
        server.route("GET", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios", call -> comments(server, call));
        server.route("GET", "/api/avaliacoes-atendimento", call -> ratings(server, call));
        server.route("POST", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios", call -> reply(server, call));
        server.route("POST", "/api/solicitacoes-atendimento/:solicitacao_atendimento_id/comentarios/:solicitacao_atendimento_comentario_id/avaliacao", call -> rate(server, call));
    }

    /** GET_FAQ: the questions of the client group asked, active ones only when active=true (no token: the app sends none). */
    private static ApiServer.Reply faq(ApiServer server, ApiServer.Call call) {
        boolean activeOnly = "true".equals(call.query.get("active"));
        String client = call.query.get("client");
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("faqs")) {
            JsonObject faq = e.getAsJsonObject();
            if ((!activeOnly || "ativo".equals(faq.get("status").getAsString()))
                    && (client == null || client.equals(faq.get("target_client").getAsString()))) {
                answer.add(faq);
            }
        }
        return ApiServer.json(200, answer);
    }

    /** GET_SOLICITACOES_ATENDIMENTO: the service requests of the member named by usuario_portal, newest first. */
    private static ApiServer.Reply requests(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, String.valueOf(call.query.get("usuario_portal")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("service_requests")) {
            if (e.getAsJsonObject().get("usuario_id").getAsString().equals(userId)) {
                mine.add(view(server, e.getAsJsonObject()));
            }
        }
        mine.sort(Comparator.comparing((JsonObject r) -> r.getAsJsonObject("meta").get("data_inclusao").getAsString()).reversed());
        JsonArray answer = new JsonArray();
        mine.forEach(answer::add);
        return ApiServer.json(200, answer);
    }

    /** GET_SOLICITACOES_ATENDIMENTO_COMENTARIOS: the request's thread, oldest first. */
    private static ApiServer.Reply comments(ApiServer server, ApiServer.Call call) throws Exception {
        JsonArray answer = new JsonArray();
        for (JsonElement e : own(server, call).getAsJsonArray("comentarios")) {
            answer.add(commentView(e.getAsJsonObject()));
        }
        return ApiServer.json(200, answer);
    }

    /** GET_AVALIACOES_ATENDIMENTO: the rating scale, lowest weight first. */
    private static ApiServer.Reply ratings(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        return ApiServer.json(200, server.db.getAsJsonArray("service_request_ratings"));
    }

    /** POST_SOLICITACOES_ATENDIMENTO_COMENTARIOS: the member's reply; the request goes back to the attendants. */
    private static ApiServer.Reply reply(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject request = own(server, call);
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        String message = body.has("mensagem") && !body.get("mensagem").isJsonNull() ? body.get("mensagem").getAsString().trim() : "";
        if (message.isEmpty()) {
            throw new ApiServer.Refusal(400, "Escreva sua mensagem.", null);
        }
        if (request.get("status_id").getAsInt() == STATUS_SOLVED) {
            throw new ApiServer.Refusal(400, "Esta solicitação já foi encerrada.", null);
        }
        JsonArray thread = request.getAsJsonArray("comentarios");
        int nextId = 0;
        for (JsonElement e : server.db.getAsJsonArray("service_requests")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comentarios")) {
                nextId = Math.max(nextId, c.getAsJsonObject().get("id").getAsInt());
            }
        }
        thread.forEach(c -> c.getAsJsonObject().addProperty("permite_replica", false));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId + 1);
        comment.addProperty("tipo", body.has("tipo") ? body.get("tipo").getAsString() : "solicitante");
        comment.addProperty("mensagem", message);
        comment.addProperty("data_inclusao", now());
        comment.addProperty("permite_replica", false);
        thread.add(comment);
        request.addProperty("status_id", STATUS_IN_PROGRESS);
        return ApiServer.json(201, commentView(comment));
    }

    /** POST_..._AVALIACAO: the member rates an attendant's answer as solving the request. */
    private static ApiServer.Reply rate(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject request = own(server, call);
        JsonObject comment = null;
        for (JsonElement e : request.getAsJsonArray("comentarios")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(call.param(":solicitacao_atendimento_comentario_id"))) {
                comment = e.getAsJsonObject();
            }
        }
        if (comment == null || !"atendente".equals(comment.get("tipo").getAsString())) {
            throw new ApiServer.Refusal(404, "Resposta não encontrada.", null);
        }
        if (!comment.get("permite_replica").getAsBoolean()) {
            throw new ApiServer.Refusal(400, "Esta resposta já foi avaliada.", null);
        }
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        JsonObject rating = null;
        if (body.has("avaliacao_atendimento") && body.get("avaliacao_atendimento").isJsonObject()
                && body.getAsJsonObject("avaliacao_atendimento").has("id")) {
            String ratingId = body.getAsJsonObject("avaliacao_atendimento").get("id").getAsString();
            for (JsonElement e : server.db.getAsJsonArray("service_request_ratings")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(ratingId)) {
                    rating = e.getAsJsonObject();
                }
            }
        }
        if (rating == null) {
            throw new ApiServer.Refusal(400, "Escolha uma avaliação.", null);
        }
        String reason = body.has("motivo") && !body.get("motivo").isJsonNull() ? body.get("motivo").getAsString().trim() : "";
        if ("sim".equals(rating.get("exige_comentario").getAsString()) && reason.isEmpty()) {
            throw new ApiServer.Refusal(400, "Conte o motivo da sua avaliação.", null);
        }
        JsonObject given = new JsonObject();
        given.addProperty("id", rating.get("id").getAsInt());
        given.addProperty("peso", rating.get("peso").getAsInt());
        given.addProperty("motivo", reason);
        comment.add("avaliacao", given);
        comment.addProperty("permite_replica", false);
        request.addProperty("status_id", STATUS_SOLVED);
        return ApiServer.json(201, commentView(comment));
    }

    /** The member's own request named in the path; another member's is refused as unknown. */
    private static JsonObject own(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        for (JsonElement e : server.db.getAsJsonArray("service_requests")) {
            JsonObject request = e.getAsJsonObject();
            if (request.get("id").getAsString().equals(call.param(":solicitacao_atendimento_id"))
                    && request.get("usuario_id").getAsString().equals(userId)) {
                return request;
            }
        }
        throw new ApiServer.Refusal(404, "Solicitação não encontrada.", null);
    }

    private static JsonObject view(ApiServer server, JsonObject request) {
        JsonObject meta = new JsonObject();
        meta.add("data_inclusao", request.get("data_inclusao"));
        for (JsonElement e : server.db.getAsJsonArray("service_request_statuses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == request.get("status_id").getAsInt()) {
                meta.add("status", e);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("id", request.get("id"));
        answer.add("assunto_contato", request.get("assunto_contato"));
        answer.add("mensagem", request.get("mensagem"));
        answer.add("meta", meta);
        return answer;
    }

    private static JsonObject commentView(JsonObject comment) {
        JsonObject meta = new JsonObject();
        meta.add("data_inclusao", comment.get("data_inclusao"));
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "tipo", "mensagem", "permite_replica"}) {
            answer.add(key, comment.get(key));
        }
        answer.add("meta", meta);
        return answer;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(-3)).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
