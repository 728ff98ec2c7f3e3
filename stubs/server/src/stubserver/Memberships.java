/*
 * Serves the membership endpoints by reading, and sometimes changing in place, the JSON objects in
 * server.db. own looks up the membership in the path and answers 403 unless its member id equals
 * the caller's customer_id; linked keeps only that customer's memberships whose linked flag is
 * set. answer deep-copies a membership, removes benefit_accounts, payment_plan and terms_document,
 * and adds a terms PDF URL built from the request's Host header, or from baseUrl when that header
 * is absent. balance adds credits and subtracts debits. For entries that carry daily, it counts
 * only those marked "disponível" whose expiration date is not before today. points reads the
 * balance of the benefit account whose id is 1. link, refer and confirm change the stored objects
 * in place. document serves the PDFs without checking a token.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The members' memberships: the list of the titles linked to a login and their link switches, the
 * holder's dependents, the benefit accounts (db memberships[].benefit_accounts: statement entries
 * whose balance is computed), points, member cards and their QR images, the partner club sign-in,
 * referrals and the online confirmation of a new title (payment_plan, terms_document).
 */
class Memberships {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] INTERNAL = {"benefit_accounts", "payment_plan", "terms_document"};

    static void register(ApiServer server) {
        server.route("GET", "/api/users/:user_id/memberships", call -> userMemberships(server, call));
        server.route("GET", "/api/people/:person_id/memberships", call -> personMemberships(server, call));
        server.route("PUT", "/api/users/:user_id/linked-memberships/:membership_id", call -> link(server, call, true));
        server.route("DELETE", "/api/users/:user_id/linked-memberships/:membership_id", call -> link(server, call, false));
        server.route("GET", "/api/memberships/:membership_id", call -> answer(server, call, own(server, call)));
        server.route("GET", "/api/members/:member_id/associates", call -> associates(server, call));
        server.route("GET", "/api/memberships/:membership_id/benefits-balance", call -> benefitsBalance(server, call));
        server.route("GET", "/api/users/:user_id/points", call -> points(server, call));
        server.route("GET", "/api/users/:user_id/membership-cards", call -> cards(server, call));
        server.route("GET", "/api/qr-code", call -> qrCode(server, call));
        server.route("POST", "/api/users/:user_id/kaledo-authentication", call -> partnerClub(server, call));
        server.route("GET", "/api/membership-appointments/info", call -> {
            server.requireToken(call);
            return ApiServer.json(200, server.db.get("membership_appointment_info"));
        });
        server.route("POST", "/api/membership-appointments", call -> refer(server, call));
        server.route("GET", "/api/login-credentials/:usuario_id/membership-appointments", call -> referrals(server, call));
        server.route("GET", "/api/memberships/:membership_id/current-payment-plan", call -> paymentPlan(server, call));
        server.route("PUT", "/api/memberships/:membership_id/online-confirmation", call -> confirm(server, call));
        server.route("POST", "/api/memberships/:membership_id/confirmed-online", call -> confirmedOnline(server, call));
        server.route("GET", "/documents/:name", call -> document(call));
    }

    /** A membership as the app reads it, its terms URL naming this server as the app reached it. */
    static ApiServer.Reply answer(ApiServer server, ApiServer.Call call, JsonObject membership) {
        JsonObject answer = membership.deepCopy();
        for (String key : INTERNAL) {
            answer.remove(key);
        }
        if (membership.has("terms_document")) {
            String host = call.headers.getFirst("Host");
            answer.addProperty("terms_and_conditions_pdf_url", (host != null ? "http://" + host : server.baseUrl())
                    + "/documents/" + membership.get("terms_document").getAsString());
        }
        return ApiServer.json(200, answer);
    }

    private static int customerOf(ApiServer server, String userId) {
        return Accounts.credential(server, userId).get("customer_id").getAsInt();
    }

    private static boolean inactive(JsonObject membership) {
        return membership.getAsJsonObject("general_status").get("status").getAsString().equals("inativo");
    }

    private static JsonObject membership(ApiServer server, String id) throws ApiServer.Refusal {
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiServer.Refusal(404, "Título não encontrado.", null);
    }

    /** The membership of the path, refused unless it belongs to the calling member. */
    private static JsonObject own(ApiServer server, ApiServer.Call call) throws ApiServer.Refusal {
        String userId = server.requireMember(call);
        JsonObject membership = membership(server, call.param(":membership_id"));
        if (membership.getAsJsonObject("member").get("id").getAsInt() != customerOf(server, userId)) {
            throw new ApiServer.Refusal(403, "Este título não pertence ao seu cadastro.", null);
        }
        return membership;
    }

    /** The memberships of the user's customer linked to the login (not_inactive leaves out inactive ones). */
    private static JsonArray linked(ApiServer server, String userId, boolean notInactive) {
        JsonArray list = new JsonArray();
        int customerId = customerOf(server, userId);
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject m = e.getAsJsonObject();
            if (m.getAsJsonObject("member").get("id").getAsInt() == customerId && m.get("linked").getAsBoolean()
                    && !(notInactive && inactive(m))) {
                list.add(m);
            }
        }
        return list;
    }

    /** GET_CUSTOMER_MEMBERSHIPS: the titles linked to the login. */
    private static ApiServer.Reply userMemberships(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : linked(server, userId, "true".equals(call.query.get("not_inactive")))) {
            list.add(answer(server, call, e.getAsJsonObject()).body);
        }
        return ApiServer.json(200, list);
    }

    /** GET_MEMBERSHIP_PERSON: every title of the member's person, linked or not. */
    private static ApiServer.Reply personMemberships(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        if (!call.param(":person_id").equals(String.valueOf(customerOf(server, userId)))) {
            throw new ApiServer.Refusal(403, "Acesso não permitido para este usuário.", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            if (e.getAsJsonObject().getAsJsonObject("member").get("id").getAsString().equals(call.param(":person_id"))) {
                list.add(answer(server, call, e.getAsJsonObject()).body);
            }
        }
        return ApiServer.json(200, list);
    }

    /** PUT_/DELETE_MEMBERSHIP_LINKED: links the title to the login or unlinks it; the last linked one stays. */
    private static ApiServer.Reply link(ApiServer server, ApiServer.Call call, boolean linked) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonObject membership = own(server, call);
        if (!linked && membership.get("linked").getAsBoolean() && linked(server, userId, false).size() == 1) {
            throw new ApiServer.Refusal(400, "Mantenha ao menos um título vinculado ao seu acesso.", null);
        }
        membership.addProperty("linked", linked);
        return ApiServer.json(200, new JsonObject());
    }

    private static JsonObject person(ApiServer server, int id) {
        JsonObject customer = Accounts.customer(server, id);
        if (customer != null) {
            return customer;
        }
        for (JsonElement e : server.db.getAsJsonArray("dependents")) {
            if (e.getAsJsonObject().get("person_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int age(String birthdate) {
        return Period.between(LocalDate.parse(birthdate), LocalDate.now()).getYears();
    }

    private static JsonObject id(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** GET_MEMBER_ASSOCIATES: the holder (a customer of one of the member's titles) and the dependents. */
    private static ApiServer.Reply associates(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        int holderId = Integer.parseInt(call.param(":member_id"));
        if (holderId != customerOf(server, userId)) {
            throw new ApiServer.Refusal(403, "Acesso não permitido para este usuário.", null);
        }
        JsonObject holder = Accounts.customer(server, holderId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", holderId);
        answer.add("person", id(holderId));
        answer.add("name", holder.get("name"));
        answer.add("birthdate", holder.get("birth_date"));
        answer.addProperty("age", age(holder.get("birth_date").getAsString()));
        answer.add("marital_status", holder.get("marital_status"));
        JsonArray dependents = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("dependents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("holder_id").getAsInt() == holderId) {
                JsonObject dependent = new JsonObject();
                dependent.add("id", d.get("id"));
                dependent.add("person", id(d.get("person_id").getAsInt()));
                dependent.add("membership_holder", id(holderId));
                for (String key : new String[]{"name", "kinship", "marital_status", "birthdate"}) {
                    dependent.add(key, d.get(key));
                }
                dependent.addProperty("age", age(d.get("birthdate").getAsString()));
                dependents.add(dependent);
            }
        }
        answer.add("dependents", dependents);
        return ApiServer.json(200, answer);
    }

    private static String number(double value) {
        return NumberFormat.getIntegerInstance(new Locale("pt", "BR")).format(value);
    }

    /** The balance of a benefit account: credits less debits; for free dailies, the dailies still available. */
    private static double balance(JsonObject account) {
        double balance = 0;
        for (JsonElement e : account.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("daily")) {
                if (entry.get("status").getAsString().equals("disponível")
                        && !LocalDate.parse(entry.get("expiration_date").getAsString()).isBefore(LocalDate.now())) {
                    balance += entry.get("daily").getAsInt();
                }
            } else {
                balance += (entry.get("entry_type").getAsString().equals("crédito") ? 1 : -1) * entry.get("amount").getAsDouble();
            }
        }
        return balance;
    }

    /** GET_MEMBERSHIP_BENEFITS_BALANCE: each benefit with its balance and statement; 404 without any. */
    private static ApiServer.Reply benefitsBalance(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject membership = own(server, call);
        if (!membership.has("benefit_accounts")) {
            throw new ApiServer.Refusal(404, "Nenhum benefício disponível para este título.", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : membership.getAsJsonArray("benefit_accounts")) {
            JsonObject account = a.getAsJsonObject();
            String unit = account.get("unit").getAsString();
            double balance = balance(account);
            double amount = 0;
            JsonArray extract = new JsonArray();
            for (JsonElement e : account.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                boolean credit = entry.get("entry_type").getAsString().equals("crédito");
                JsonObject line = new JsonObject();
                line.add("id", entry.get("id"));
                line.add("entry_type", entry.get("entry_type"));
                line.addProperty("entry_type_description", (credit ? "Crédito" : "Débito") + " em "
                        + LocalDate.parse(entry.get("date").getAsString()).format(BR));
                if (entry.has("daily")) {
                    amount += entry.get("daily").getAsInt();
                    for (String key : new String[]{"expiration_date", "status", "guests", "daily", "hotels"}) {
                        line.add(key, entry.get(key));
                    }
                } else {
                    amount += credit ? entry.get("amount").getAsDouble() : 0;
                    line.add("description", entry.get("description"));
                    line.add("sub_title", entry.get("sub_title"));
                    line.addProperty("balance_display", (credit ? "+" : "-") + number(entry.get("amount").getAsDouble()) + " " + unit);
                }
                extract.add(line);
            }
            JsonObject benefit = new JsonObject();
            benefit.add("id", account.get("id"));
            benefit.add("name", account.get("name"));
            benefit.addProperty("amount", amount);
            benefit.addProperty("balance", balance);
            benefit.addProperty("balance_display_info", number(balance) + " " + unit);
            benefit.addProperty("balance_display_additional_info", "de " + number(amount) + " " + unit + " recebidos");
            benefit.add("free_daily_message", account.has("free_daily_message") ? account.get("free_daily_message") : JsonNull.INSTANCE);
            benefit.add("extract", extract);
            list.add(benefit);
        }
        return ApiServer.json(200, list);
    }

    /** GET_MEMBERSHIP_POINTS: the points balance (benefit 1) of each linked, not inactive title, and their sum. */
    private static ApiServer.Reply points(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        int total = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : linked(server, userId, true)) {
            JsonObject m = e.getAsJsonObject();
            int points = 0;
            if (m.has("benefit_accounts")) {
                for (JsonElement a : m.getAsJsonArray("benefit_accounts")) {
                    if (a.getAsJsonObject().get("id").getAsInt() == 1) {
                        points = (int) balance(a.getAsJsonObject());
                    }
                }
            }
            JsonObject balance = new JsonObject();
            balance.addProperty("total", points);
            JsonObject row = new JsonObject();
            row.add("id", m.get("id"));
            row.add("series", m.get("series"));
            row.addProperty("number", Integer.parseInt(m.get("number").getAsString()));
            row.add("balance", balance);
            row.add("membership_display", m.get("membership_display_info"));
            row.addProperty("extract", m.has("benefit_accounts"));
            list.add(row);
            total += points;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", total);
        answer.add("memberships", list);
        return ApiServer.json(200, answer);
    }

    /** GET_LOGIN_CREDENTIALS_MEMBERSHIP_CARDS: the unexpired cards of the login's linked, not inactive titles. */
    private static ApiServer.Reply cards(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : linked(server, userId, true)) {
            JsonObject m = e.getAsJsonObject();
            for (JsonElement c : server.db.getAsJsonArray("member_cards")) {
                JsonObject card = c.getAsJsonObject();
                LocalDate expiration = LocalDate.parse(card.get("expiration_date").getAsString());
                if (card.get("membership_id").getAsInt() != m.get("id").getAsInt() || expiration.isBefore(LocalDate.now())) {
                    continue;
                }
                JsonObject person = person(server, card.get("person_id").getAsInt());
                JsonObject answer = new JsonObject();
                answer.add("id", card.get("id"));
                answer.add("name", person.get("name"));
                answer.add("expiration_date", card.get("expiration_date"));
                answer.addProperty("expiration_date_display", expiration.format(BR));
                String cpf = person.has("documents") ? person.getAsJsonObject("documents").get("cpf").getAsString() : null;
                answer.addProperty("cpf_display", cpf == null ? null : String.format("%011d", Long.parseLong(cpf))
                        .replaceAll("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4"));
                answer.add("series", m.get("series"));
                answer.addProperty("number", Integer.parseInt(m.get("number").getAsString()));
                answer.add("type", card.get("type"));
                answer.add("tipo_carteirinha", card.get("tipo_carteirinha"));
                list.add(answer);
            }
        }
        return ApiServer.json(200, list);
    }

    /** GET_QR_CODE_REQUEST: a PNG of the QR code of the text (bcid "qrcode"). */
    private static ApiServer.Reply qrCode(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        String text = call.query.get("text");
        if (!"qrcode".equals(call.query.get("bcid")) || text == null || text.isEmpty()) {
            throw new ApiServer.Refusal(400, "Código inválido.", null);
        }
        return ApiServer.file(200, "image/png", QrCode.png(text));
    }

    /**
     * POST_KALEDO_AUTHENTICATION: signs the member in at the partner club with a new token; a
     * member who has not allowed sharing data with partners is answered without success.
     */
    private static ApiServer.Reply partnerClub(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonObject customer = Accounts.customer(server, customerOf(server, userId));
        JsonObject answer = new JsonObject();
        if (!customer.get("share_data_partners").getAsString().equals("ativo")) {
            answer.addProperty("success", false);
            answer.addProperty("message", "Para acessar o +Benefícios, autorize o compartilhamento de dados com parceiros em Minha conta.");
            return ApiServer.json(200, answer);
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        answer.addProperty("success", true);
        answer.addProperty("token", token.toString());
        answer.addProperty("redirect", server.db.getAsJsonObject("partner_club").get("sso_url").getAsString() + "?token=" + token);
        answer.add("data", Accounts.credential(server, userId).get("email"));
        return ApiServer.json(200, answer);
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString().trim();
    }

    /** POST_MEMBERSHIP_APPOINTMENT: records the referral of a friend for one of the member's titles. */
    private static ApiServer.Reply refer(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        String membershipId = text(body, "membership_id");
        if (!userId.equals(text(body, "user_id")) || membershipId == null) {
            throw new ApiServer.Refusal(403, "Acesso não permitido para este usuário.", null);
        }
        JsonObject membership = membership(server, membershipId);
        if (membership.getAsJsonObject("member").get("id").getAsInt() != customerOf(server, userId)) {
            throw new ApiServer.Refusal(403, "Este título não pertence ao seu cadastro.", null);
        }
        String name = text(body, "friend_name");
        String mobile = text(body, "friend_mobile_number");
        if (name == null || name.isEmpty() || mobile == null || mobile.replaceAll("\\D", "").length() < 10) {
            throw new ApiServer.Refusal(400, "Informe o nome e o celular do seu amigo.", null);
        }
        JsonArray all = server.db.getAsJsonArray("membership_appointments");
        int next = 1;
        for (JsonElement e : all) {
            JsonObject a = e.getAsJsonObject();
            next = Math.max(next, a.get("id").getAsInt() + 1);
            if (a.get("friend_mobile_number").getAsString().replaceAll("\\D", "").equals(mobile.replaceAll("\\D", ""))) {
                throw new ApiServer.Refusal(400, "Este amigo já foi indicado.", null);
            }
        }
        JsonObject appointment = new JsonObject();
        appointment.addProperty("id", next);
        appointment.add("login_credentials", id(Integer.parseInt(userId)));
        appointment.add("membership", id(membership.get("id").getAsInt()));
        appointment.addProperty("friend_name", name);
        appointment.addProperty("friend_mobile_number", mobile);
        String email = text(body, "friend_email");
        appointment.addProperty("friend_email", email == null || email.isEmpty() ? null : email);
        appointment.addProperty("status", "pendente");
        all.add(appointment);
        return ApiServer.json(201, appointment.deepCopy());
    }

    /** GET_MEMBERSHIP_APPOINTMENTS: the member's referrals, newest first. */
    private static ApiServer.Reply referrals(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":usuario_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("membership_appointments")) {
            if (e.getAsJsonObject().getAsJsonObject("login_credentials").get("id").getAsString().equals(userId)) {
                list.add(e.deepCopy());
            }
        }
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        return ApiServer.json(200, newest);
    }

    /** GET_CURRENT_PAYMENT_PLAN: the upfront and instalment plan of the title's contract. */
    private static ApiServer.Reply paymentPlan(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject membership = own(server, call);
        if (!membership.has("payment_plan")) {
            throw new ApiServer.Refusal(404, "Plano de pagamento não encontrado.", null);
        }
        return ApiServer.json(200, membership.get("payment_plan").deepCopy());
    }

    /** PUT_MEMBERSHIP_ONLINE_CONFIRMATION: the member confirms the title online, once. */
    private static ApiServer.Reply confirm(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject membership = own(server, call);
        if (!membership.get("confirmed_online_at").isJsonNull()) {
            throw new ApiServer.Refusal(400, "Este título já foi confirmado.", null);
        }
        membership.addProperty("confirmed_online_at",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return ApiServer.json(200, new JsonObject());
    }

    /** POST_MEMBERSHIP_CONFIRMED_ONLINE: whether the title has been confirmed online already. */
    private static ApiServer.Reply confirmedOnline(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", !own(server, call).get("confirmed_online_at").isJsonNull());
        return ApiServer.json(200, answer);
    }

    /** A file of data/documents (the terms PDFs; no token, as the app's plain download sends none). */
    private static ApiServer.Reply document(ApiServer.Call call) throws Exception {
        String name = call.param(":name");
        if (name.matches("[a-z0-9-]+\\.pdf")) {
            try (InputStream in = Memberships.class.getResourceAsStream("/documents/" + name)) {
                if (in != null) {
                    return ApiServer.file(200, "application/pdf", in.readAllBytes());
                }
            }
        }
        throw new ApiServer.Refusal(404, "Documento não encontrado.", null);
    }
}
