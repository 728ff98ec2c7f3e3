/*
 * Registers the account routes of the stub ApiServer. Its state lives in JSON arrays in server.db
 * and in server.sessions, which maps each token to a user id. Login issues a random
 * 48-hex-character token and adds a device row whose id is one above the highest id already there.
 * The device check replaces a session's token when the request_infos sent differ from the stored
 * ones. Logout removes the session and nulls the device's token. The push-token routes find or
 * create one entry per device, or per token when no device is given.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Members' access: login (member and accredited partner), the session checks the drawer screens
 * run, the member's portal record, the push token per member and device, and logout. A login
 * registers the device it came from (db "devices": id, user_id, token, request_infos, origem).
 */
class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ApiServer server) {
        server.route("POST", "/api/login", call -> login(server, call));
        server.route("POST", "/api/representantes/:representante_id/login", call -> accreditedLogin(server, call));
        server.route("POST", "/api/users/:user_id/device-check", call -> deviceCheck(server, call));
        server.route("POST", "/api/login-credentials/:usuario_id/validate-dependent", call -> validateDependent(server, call));
        server.route("GET", "/api/users/:user_id/portal", call -> portal(server, call));
        server.route("GET", "/api/users/:user_id/memberships-online-confirmation", call -> onlineConfirmation(server, call));
        server.route("POST", "/api/users/:user_id/firebase-token", call -> postFirebaseToken(server, call));
        server.route("PUT", "/api/users/:user_id/firebase-token", call -> putFirebaseToken(server, call));
        server.route("POST", "/api/logout", call -> logout(server, call));
    }

    /** The login credential of a user id, or null. */
    static JsonObject credential(ApiServer server, String userId) {
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer (person) record of a customer id, or null. */
    static JsonObject customer(ApiServer server, int customerId) {
        for (JsonElement e : server.db.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsInt() == customerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new random member token, recorded in the sessions. */
    static String issueToken(ApiServer server, String userId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        server.sessions.put(token.toString(), userId);
        return token.toString();
    }

    static String text(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) {
            return null;
        }
        JsonElement value = body.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer number(JsonElement body, String name) {
        String value = text(body, name);
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    private static JsonObject device(ApiServer server, Integer deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (JsonElement e : devices(server)) {
            if (e.getAsJsonObject().get("id").getAsInt() == deviceId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject deviceOfToken(ApiServer server, String token) {
        for (JsonElement e : devices(server)) {
            JsonElement t = e.getAsJsonObject().get("token");
            if (t != null && !t.isJsonNull() && t.getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray devices(ApiServer server) {
        if (!server.db.has("devices")) {
            server.db.add("devices", new JsonArray());
        }
        return server.db.getAsJsonArray("devices");
    }

    private static JsonObject registerDevice(ApiServer server, String userId, String token, JsonElement requestInfos, String origem) {
        int next = 1;
        for (JsonElement e : devices(server)) {
            next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", next);
        device.addProperty("user_id", Integer.valueOf(userId));
        device.addProperty("token", token);
        device.add("request_infos", requestInfos != null ? requestInfos.deepCopy() : JsonNull.INSTANCE);
        device.addProperty("origem", origem);
        devices(server).add(device);
        return device;
    }

    /** POST_LOGIN: e-mail and password → a new token, the user id, the access e-mail and the device. */
    private static ApiServer.Reply login(ApiServer server, ApiServer.Call call) throws Exception {
        String username = text(call.body, "username");
        String password = text(call.body, "password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiServer.Refusal(400, "Informe o e-mail e a senha.", null);
        }
        JsonObject found = null;
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(username.trim())) {
                found = e.getAsJsonObject();
                break;
            }
        }
        if (found == null || !found.get("password").getAsString().equals(password)) {
            throw new ApiServer.Refusal(401, "E-mail ou senha incorretos.", null);
        }
        if (found.get("status").getAsString().equals("inativo")) {
            throw new ApiServer.Refusal(403, "Seu acesso está inativo. Entre em contato com a Central de Atendimento.", null);
        }
        String userId = found.get("user_id").getAsString();
        String token = issueToken(server, userId);
        JsonElement requestInfos = call.body.getAsJsonObject().get("request_infos");
        JsonObject device = registerDevice(server, userId, token, requestInfos, call.query.get("origem"));

        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("user_id", found.get("user_id").getAsInt());
        answer.addProperty("user_credential_access", found.get("email").getAsString());
        answer.addProperty("device_id", device.get("id").getAsInt());
        return ApiServer.json(200, answer);
    }

    /** POST_ACCREDITED_LOGIN_REQUEST: the partner's credential (path) and CPF (body) must match. */
    private static ApiServer.Reply accreditedLogin(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String cpf = text(call.body, "cpf");
        cpf = cpf == null ? "" : cpf.replaceAll("[^0-9]", "");
        JsonObject found = null;
        for (JsonElement e : server.db.getAsJsonArray("representatives")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(call.param(":representante_id"))) {
                found = e.getAsJsonObject();
            }
        }
        if (found == null) {
            throw new ApiServer.Refusal(404, "Credencial não encontrada.", null);
        }
        if (!found.get("cpf").getAsString().equals(cpf)) {
            throw new ApiServer.Refusal(403, "O CPF informado não corresponde à credencial.", null);
        }
        if (found.get("status").getAsString().equals("inativo")) {
            throw new ApiServer.Refusal(403, "Credenciamento inativo. Procure a Central de Atendimento.", null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", found.get("id").getAsString());
        answer.addProperty("name", found.get("name").getAsString());
        return ApiServer.json(200, answer);
    }

    /**
     * POST_DEVICE_CHECK: compares the device info sent with the one recorded for the session's
     * device. When it changed (app or system updated), the record is updated and the session gets a
     * fresh token, which is answered; the old token stops working. Otherwise nothing is answered.
     */
    private static ApiServer.Reply deviceCheck(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        String oldToken = ApiServer.bearer(call);
        JsonElement requestInfos = call.body != null && call.body.isJsonObject()
                ? call.body.getAsJsonObject().get("request_infos") : null;
        JsonObject device = deviceOfToken(server, oldToken);
        if (device == null) {
            registerDevice(server, userId, oldToken, requestInfos, null);
            return ApiServer.json(200, new JsonObject());
        }
        if (requestInfos == null || requestInfos.equals(device.get("request_infos"))) {
            return ApiServer.json(200, new JsonObject());
        }
        server.sessions.remove(oldToken);
        String token = issueToken(server, userId);
        device.addProperty("token", token);
        device.add("request_infos", requestInfos.deepCopy());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return ApiServer.json(200, answer);
    }

    /**
     * POST_LOGIN_CREDENTIALS_USUARIO_ID_VALIDATE_DEPENDENT: a dependent's access follows its
     * holder's; a dependent whose holder is inactive becomes inactive too.
     */
    private static ApiServer.Reply validateDependent(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":usuario_id"));
        JsonObject credential = credential(server, userId);
        JsonElement holderId = credential.get("titular_user_id");
        if (holderId != null && !holderId.isJsonNull()) {
            JsonObject holder = credential(server, holderId.getAsString());
            if (holder == null || holder.get("status").getAsString().equals("inativo")) {
                credential.addProperty("status", "inativo");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", credential.get("status").getAsString());
        return ApiServer.json(200, answer);
    }

    /** GET_CUSTOMER_PORTAL: the member's e-mail, access status and customer record. */
    private static ApiServer.Reply portal(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonObject credential = credential(server, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("email", credential.get("email").getAsString());
        answer.addProperty("status", credential.get("status").getAsString());
        answer.add("customer", customer(server, credential.get("customer_id").getAsInt()).deepCopy());
        return ApiServer.json(200, answer);
    }

    /**
     * GET_CUSTOMER_MEMBERSHIPS_ONLINE_CONFIRMATION: the member's first membership not yet
     * confirmed online (confirmed_online_at null) and not inactive; 404 when there is none.
     */
    private static ApiServer.Reply onlineConfirmation(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        int customerId = credential(server, userId).get("customer_id").getAsInt();
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject membership = e.getAsJsonObject();
            if (membership.getAsJsonObject("member").get("id").getAsInt() == customerId
                    && membership.get("confirmed_online_at").isJsonNull()
                    && !membership.getAsJsonObject("general_status").get("status").getAsString().equals("inativo")) {
                return Memberships.answer(server, call, membership);
            }
        }
        throw new ApiServer.Refusal(404, "Nenhum título aguardando confirmação online.", null);
    }

    /** The push registration of a device (or, without a device, of the push token itself). */
    private static JsonObject pushEntry(ApiServer server, Integer deviceId, String token) {
        for (JsonElement e : server.db.getAsJsonArray("firebase_tokens")) {
            JsonObject entry = e.getAsJsonObject();
            boolean same = deviceId != null
                    ? !entry.get("device_id").isJsonNull() && entry.get("device_id").getAsInt() == deviceId
                    : entry.get("device_id").isJsonNull() && entry.get("token").getAsString().equals(token);
            if (same) {
                return entry;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("device_id", deviceId);
        server.db.getAsJsonArray("firebase_tokens").add(entry);
        return entry;
    }

    /** The device id of a push call (0 = none), refused when it is not one of the user's devices. */
    private static Integer pushDevice(ApiServer server, ApiServer.Call call, String userId) throws ApiServer.Refusal {
        Integer deviceId = number(call.body, "device_id");
        if (deviceId == null || deviceId == 0) {
            return null;
        }
        JsonObject device = device(server, deviceId);
        if (device == null) {
            throw new ApiServer.Refusal(404, "Dispositivo não encontrado.", null);
        }
        if (!device.get("user_id").getAsString().equals(userId)) {
            throw new ApiServer.Refusal(403, "Dispositivo de outro usuário.", null);
        }
        return deviceId;
    }

    /** POST_FIREBASE_TOKEN: stores the member's push token for the device. */
    private static ApiServer.Reply postFirebaseToken(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        String token = text(call.body, "token");
        if (token == null || token.isEmpty()) {
            throw new ApiServer.Refusal(400, "Token de notificação não informado.", null);
        }
        JsonObject entry = pushEntry(server, pushDevice(server, call, userId), token);
        entry.addProperty("user_id", Integer.valueOf(userId));
        entry.addProperty("token", token);
        return ApiServer.json(200, entry.deepCopy());
    }

    /**
     * PUT_FIREBASE_TOKEN: with the member's token, updates the device's push token for the member;
     * with the pre-login token (logout), keeps the device's push token with no member.
     */
    private static ApiServer.Reply putFirebaseToken(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = call.param(":user_id");
        boolean loggedOut = ApiServer.interfaceToken().equals(ApiServer.bearer(call));
        if (!loggedOut) {
            server.requireSelf(call, userId);
        }
        String token = text(call.body, "token");
        if (token == null || token.isEmpty()) {
            throw new ApiServer.Refusal(400, "Token de notificação não informado.", null);
        }
        Integer deviceId = pushDevice(server, call, userId);
        if (loggedOut && deviceId == null) {
            throw new ApiServer.Refusal(400, "Dispositivo não informado.", null);
        }
        JsonObject entry = pushEntry(server, deviceId, token);
        if (loggedOut) {
            entry.add("user_id", JsonNull.INSTANCE);
        } else {
            entry.addProperty("user_id", Integer.valueOf(userId));
        }
        entry.addProperty("token", token);
        return ApiServer.json(200, entry.deepCopy());
    }

    /** POST_LOGOUT: the token sent stops working. */
    private static ApiServer.Reply logout(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        String token = ApiServer.bearer(call);
        server.sessions.remove(token);
        JsonObject device = deviceOfToken(server, token);
        if (device != null) {
            device.add("token", JsonNull.INSTANCE);
        }
        return ApiServer.json(200, new JsonObject());
    }
}
