/*
 * Serves password recovery and a first-access flow over the in-memory JSON data in server.db.
 * person matches a membership by series, number, birth date and CPF, and refuses the match if that
 * customer already has a login credential. Otherwise it reuses the customer's pending_credentials
 * entry, or adds one whose user_id is one above the highest user_id in login_credentials and
 * pending_credentials. credentials then stores the e-mail, password and phone on that entry, and
 * it may queue a six-digit code, unique among pending entries, into server.sms. validateToken
 * finds the pending entry by that code, removes it and appends an active entry to
 * login_credentials. forgotPassword only answers with a masked address and changes no data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Getting access without a password: the password recovery request, and the first access, where a
 * member found by membership title, birth date and CPF creates a credential (db
 * "pending_credentials") that becomes a login credential once the code sent by SMS is confirmed.
 */
class FirstAccess {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ApiServer server) {
        server.route("POST", "/api/forgot-password", call -> forgotPassword(server, call));
        server.route("POST", "/api/first-access/person", call -> person(server, call));
        server.route("PUT", "/api/users/:user_id/people/:person_id/login-credential", call -> credentials(server, call));
        server.route("POST", "/api/users/:user_id/resend-token", call -> resendToken(server, call));
        server.route("POST", "/api/first-access/token/:token", call -> validateToken(server, call));
    }

    private static String text(ApiServer.Call call, String name) {
        String value = Accounts.text(call.body, name);
        return value == null ? "" : value.trim();
    }

    private static long digits(String value) {
        String d = value.replaceAll("[^0-9]", "");
        return d.isEmpty() ? -1 : Long.parseLong(d);
    }

    /** FORGOT_PASSWORD: finds the access by e-mail and/or CPF and answers where the instructions went. */
    private static ApiServer.Reply forgotPassword(ApiServer server, ApiServer.Call call) throws Exception {
        String email = text(call, "email");
        String cpf = text(call, "cpf");
        if (email.isEmpty() && cpf.isEmpty()) {
            throw new ApiServer.Refusal(400, "Informe o e-mail ou o CPF.", null);
        }
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            JsonObject credential = e.getAsJsonObject();
            JsonElement document = Accounts.customer(server, credential.get("customer_id").getAsInt())
                    .getAsJsonObject("documents").get("cpf");
            if ((email.isEmpty() || credential.get("email").getAsString().equalsIgnoreCase(email))
                    && (cpf.isEmpty() || !document.isJsonNull() && document.getAsLong() == digits(cpf))) {
                if (credential.get("status").getAsString().equals("inativo")) {
                    throw new ApiServer.Refusal(403, "Seu acesso está inativo. Entre em contato com a Central de Atendimento.", null);
                }
                String address = credential.get("email").getAsString();
                int at = address.indexOf('@');
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "Enviamos as instruções para criar uma nova senha para o e-mail "
                        + address.charAt(0) + "*****" + address.substring(at) + ".");
                return ApiServer.json(200, answer);
            }
        }
        throw new ApiServer.Refusal(404, "Não encontramos um acesso com o e-mail ou CPF informado.", null);
    }

    private static JsonArray pending(ApiServer server) {
        return server.db.getAsJsonArray("pending_credentials");
    }

    private static JsonObject pendingOf(ApiServer server, String key, long value) {
        for (JsonElement e : pending(server)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first-access record as the app keeps it: id, e-mail, step, the person and the titles. */
    private static JsonObject describe(ApiServer server, JsonObject pending) {
        JsonObject customer = Accounts.customer(server, pending.get("customer_id").getAsInt());
        JsonObject person = new JsonObject();
        person.addProperty("id", customer.get("id").getAsInt());
        person.addProperty("nome", customer.get("name").getAsString());
        person.add("telefone", pending.has("telefone") ? pending.get("telefone") : customer.getAsJsonObject("contact_info").get("mobile"));
        JsonArray proposals = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject membership = e.getAsJsonObject();
            if (membership.getAsJsonObject("member").get("id").getAsInt() == customer.get("id").getAsInt()) {
                JsonObject proposal = new JsonObject();
                proposal.addProperty("serie", membership.get("series").getAsString());
                proposal.addProperty("titulo", Integer.parseInt(membership.get("number").getAsString()));
                proposals.add(proposal);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", pending.get("user_id").getAsInt());
        answer.add("email", pending.has("email") ? pending.get("email") : JsonNull.INSTANCE);
        answer.addProperty("step", pending.get("step").getAsString());
        answer.add("pessoa_fisica", person);
        answer.add("propostas", proposals);
        return answer;
    }

    /**
     * POST_PERSON_LOGIN_CREDENTIALS: the member of the title (series and number) whose birth date
     * and CPF match (no CPF: a member without one) starts, or resumes, a first access.
     */
    private static ApiServer.Reply person(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String series = text(call, "serie");
        long number = digits(text(call, "titulo"));
        String[] birth = text(call, "data_nascimento").split("/");
        String cpf = text(call, "cpf");
        if (series.isEmpty() || number < 0 || birth.length != 3) {
            throw new ApiServer.Refusal(400, "Informe a série, o número do título e a data de nascimento.", null);
        }
        JsonObject customer = null;
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject membership = e.getAsJsonObject();
            if (membership.get("series").getAsString().equalsIgnoreCase(series)
                    && Long.parseLong(membership.get("number").getAsString()) == number) {
                JsonObject member = Accounts.customer(server, membership.getAsJsonObject("member").get("id").getAsInt());
                JsonElement document = member.getAsJsonObject("documents").get("cpf");
                boolean sameCpf = cpf.isEmpty() ? document.isJsonNull() : !document.isJsonNull() && document.getAsLong() == digits(cpf);
                if (member.get("birth_date").getAsString().equals(birth[2] + "-" + birth[1] + "-" + birth[0]) && sameCpf) {
                    customer = member;
                }
            }
        }
        if (customer == null) {
            throw new ApiServer.Refusal(404, "Os dados informados não conferem com os de nenhum título.", null);
        }
        int customerId = customer.get("id").getAsInt();
        int next = 1;
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("customer_id").getAsInt() == customerId) {
                throw new ApiServer.Refusal(400, "Este título já tem acesso ao aplicativo. Use a opção \"Esqueci minha senha\".", null);
            }
            next = Math.max(next, e.getAsJsonObject().get("user_id").getAsInt() + 1);
        }
        for (JsonElement e : pending(server)) {
            next = Math.max(next, e.getAsJsonObject().get("user_id").getAsInt() + 1);
        }
        JsonObject pending = pendingOf(server, "customer_id", customerId);
        if (pending == null) {
            pending = new JsonObject();
            pending.addProperty("user_id", next);
            pending.addProperty("customer_id", customerId);
            pending.addProperty("step", "validacaoAcesso");
            pending(server).add(pending);
        }
        return ApiServer.json(200, describe(server, pending));
    }

    /** The first access of the path's user and person, or a refusal. */
    private static JsonObject pendingOf(ApiServer server, ApiServer.Call call) throws ApiServer.Refusal {
        JsonObject pending = pendingOf(server, "user_id", digits(call.param(":user_id")));
        if (pending == null || call.param(":person_id") != null
                && pending.get("customer_id").getAsLong() != digits(call.param(":person_id"))) {
            throw new ApiServer.Refusal(404, "Primeiro acesso não encontrado. Comece novamente.", null);
        }
        return pending;
    }

    /** Sends a new 6-digit code to the first access's phone; the previous one stops working. */
    private static void sendCode(ApiServer server, JsonObject pending, String appHash) {
        String code;
        do {
            code = String.format("%06d", RANDOM.nextInt(1_000_000));
        } while (pendingOf(server, "sms_code", Long.parseLong(code)) != null);
        pending.addProperty("sms_code", code);
        server.sms.add(new String[]{pending.get("telefone").getAsString(),
                "Seu código de primeiro acesso é " + code + "." + (appHash.isEmpty() ? "" : " " + appHash)});
    }

    /**
     * PUT_LOGIN_CREDENTIAL: the first access's e-mail, phone and password, with the app's
     * verification code (an MD5 in hex); with validar_telefone, the phone gets an SMS code.
     */
    private static ApiServer.Reply credentials(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        JsonObject pending = pendingOf(server, call);
        String email = text(call, "email");
        String password = Accounts.text(call.body, "password");
        String phone = text(call, "telefone");
        if (email.isEmpty() || phone.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiServer.Refusal(400, "Informe o e-mail, o celular e a senha.", null);
        }
        if (!password.equals(Accounts.text(call.body, "confirmation_password"))) {
            throw new ApiServer.Refusal(400, "A senha e a confirmação não conferem.", null);
        }
        if (!text(call, "verification_code").matches("[0-9a-f]{1,32}")) {
            throw new ApiServer.Refusal(400, "Código de verificação inválido.", null);
        }
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                throw new ApiServer.Refusal(400, "Este e-mail já é usado por outro acesso.", null);
            }
        }
        pending.addProperty("email", email);
        pending.addProperty("password", password);
        pending.addProperty("telefone", phone);
        pending.addProperty("verification_code", text(call, "verification_code"));
        pending.addProperty("step", "validacaoConfirmacao");
        if ("true".equals(call.query.get("validar_telefone"))) {
            sendCode(server, pending, text(call, "otp_sms"));
        }
        return ApiServer.json(200, describe(server, pending));
    }

    /** POST_RESEND_TOKEN: a new SMS code for a first access that is waiting for one. */
    private static ApiServer.Reply resendToken(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        JsonObject pending = pendingOf(server, call);
        if (!pending.has("sms_code")) {
            throw new ApiServer.Refusal(400, "Informe primeiro o e-mail, o celular e a senha.", null);
        }
        sendCode(server, pending, text(call, "otp_sms"));
        return ApiServer.json(200, new JsonObject());
    }

    /** POST_VALIDATE_FIRST_ACCESS_TOKEN: the code sent by SMS turns the first access into a login. */
    private static ApiServer.Reply validateToken(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String token = call.param(":token");
        JsonObject pending = token.matches("[0-9]{6}") ? pendingOf(server, "sms_code", Long.parseLong(token)) : null;
        if (pending == null) {
            throw new ApiServer.Refusal(400, "Código inválido. Confira o código recebido por SMS.", null);
        }
        pending(server).remove(pending);
        JsonObject credential = new JsonObject();
        credential.addProperty("user_id", pending.get("user_id").getAsInt());
        credential.addProperty("email", pending.get("email").getAsString());
        credential.addProperty("password", pending.get("password").getAsString());
        credential.addProperty("status", "ativo");
        credential.addProperty("customer_id", pending.get("customer_id").getAsInt());
        credential.add("titular_user_id", JsonNull.INSTANCE);
        server.db.getAsJsonArray("login_credentials").add(credential);
        return ApiServer.json(200, new JsonObject());
    }
}
