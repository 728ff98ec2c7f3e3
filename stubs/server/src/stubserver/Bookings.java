/*
 * Serves a member's bookings, booking requests, guests, guest documents, online check-in,
 * pendencies and NFS-e PDFs over the routes that register adds to the ApiServer, reading and
 * changing the JSON arrays in server.db in place. Most handlers first resolve the caller through
 * requireMember, requireSelf or requireToken, and the booking routes go through own, which answers
 * 404 when the booking is missing or has another user_id. Replies are built by answer, which
 * deep-copies a booking, removes the INTERNAL keys and derives status_visible, action and
 * action_message from the status, the payment and the check-in date. Guest changes must pass
 * requireChangeable, and the check-in routes also require online check-in and payment, so
 * validateCheckin must mark at least as many guests as the booking has places before
 * confirmCheckin sets checkin_online_date.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The members' bookings and booking requests, their guests, online check-in and invoices, and the
 * pendencies computed from them. A seed booking holds what the app reads (models/Booking) plus
 * "user_id" (its member), "hotel_id", "guests" (models/GuestBooking), "hotel_confirmation_date"
 * and "cancellation_date"; its status_visible, action and action_message are computed.
 */
class Bookings {

    /** Keys a booking keeps for the server alone. */
    private static final String[] INTERNAL = {"user_id", "hotel_id", "guests", "hotel_confirmation_date", "cancellation_date"};
    private static final int CHILD_AGE = 12;

    static void register(ApiServer server) {
        server.route("GET", "/api/users/:user_id/bookings", call -> list(server, call));
        server.route("GET", "/api/users/:user_id/booking-requests", call -> requests(server, call));
        server.route("GET", "/api/bookings/:id", call -> ApiServer.json(200, answer(call, own(server, call, ":id"))));
        server.route("GET", "/api/bookings/:booking_id/guests", call -> guests(server, call));
        server.route("PUT", "/api/bookings/:booking_id/hotel-confirmation", call -> hotelConfirmation(server, call));
        server.route("GET", "/api/memberships/:membership_id/latest-guests", call -> latestGuests(server, call));
        server.route("POST", "/api/bookings/:booking_id/guests", call -> addGuests(server, call));
        server.route("PUT", "/api/bookings/:booking_id/guests/:guest_id", call -> updateGuest(server, call));
        server.route("DELETE", "/api/users/:user_id/bookings/:booking_id/guests/:guest_id", call -> removeGuest(server, call));
        server.route("POST", "/api/cpf/:cpf", call -> cpf(server, call));
        server.route("GET", "/api/document-types", call -> {
            server.requireMember(call);
            return ApiServer.json(200, server.db.get("document_types"));
        });
        server.route("GET", "/api/person-document-types", call -> {
            server.requireMember(call);
            return ApiServer.json(200, server.db.get("person_document_types"));
        });
        server.route("POST", "/api/people/:person_id/documents", call -> documents(server, call));
        server.route("PUT", "/api/bookings/:bookingID/guests/:guestID/validate-checkin", call -> validateCheckin(server, call));
        server.route("PUT", "/api/bookings/:bookingID/confirm-checkin-online", call -> confirmCheckin(server, call));
        server.route("GET", "/api/login-credentials/:usuario_id/pendencies", call -> {
            String userId = server.requireSelf(call, call.param(":usuario_id"));
            return ApiServer.json(200, pendencies(server, userId));
        });
        server.route("GET", "/nfse/:name", call -> nfse(server, call));
    }

    static JsonObject find(ApiServer server, String id) {
        for (JsonElement e : server.db.getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The booking of the path parameter given, if it is the member's. */
    private static JsonObject own(ApiServer server, ApiServer.Call call, String param) throws ApiServer.Refusal {
        String userId = server.requireMember(call);
        JsonObject booking = find(server, call.param(param));
        if (booking == null || !booking.get("user_id").getAsString().equals(userId)) {
            throw new ApiServer.Refusal(404, "Reserva não encontrada.", null);
        }
        return booking;
    }

    private static boolean paid(JsonObject booking) {
        return !booking.getAsJsonObject("payment").get("invoice_id").isJsonNull();
    }

    private static boolean onlineCheckin(JsonObject booking) {
        JsonElement flag = booking.getAsJsonObject("hotel").get("checkin_online");
        return flag != null && !flag.isJsonNull() && flag.getAsString().equals("sim");
    }

    private static boolean upcoming(JsonObject booking) {
        return !LocalDate.parse(booking.get("start_date").getAsString()).isBefore(LocalDate.now());
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String date(String iso) {
        return LocalDate.parse(iso.substring(0, 10)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    static String money(double value) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value).replace('\u00a0', ' ');
    }

    /** A booking as the app reads it, with its display status and the action a tap on it takes. */
    static JsonObject answer(ApiServer.Call call, JsonObject booking) {
        JsonObject answer = booking.deepCopy();
        for (String key : INTERNAL) {
            answer.remove(key);
        }
        String status = booking.get("status").getAsString();
        String visible;
        String action = null;
        String message = null;
        if (status.equals("cancelada")) {
            visible = "Cancelada";
            message = "Reserva cancelada em " + date(booking.get("cancellation_date").getAsString()) + ".";
        } else if (status.equals("utilizada")) {
            visible = "Utilizada";
            action = "open_nfse";
        } else if (!paid(booking)) {
            visible = "Aguardando pagamento";
            action = "add_checkout";
        } else {
            visible = !onlineCheckin(booking) ? "Confirmada"
                    : booking.get("checkin_online_date").isJsonNull() ? "Fazer Check-in" : "Check-in Confirmado";
            action = "open_voucher";
        }
        answer.addProperty("status_visible", visible);
        answer.addProperty("action", action);
        answer.addProperty("action_message", message);
        if (text(booking, "hotel_confirmation_date") != null) {
            answer.getAsJsonObject("hotel").add("checkin_notification_start_date", JsonNull.INSTANCE);
            answer.getAsJsonObject("hotel").add("checkin_notification_end_date", JsonNull.INSTANCE);
        }
        if (booking.get("nfse").isJsonObject()) {
            String host = call.headers.getFirst("Host");
            answer.getAsJsonObject("nfse").addProperty("pdf_url", "http://" + host + "/nfse/" + booking.get("id").getAsString() + ".pdf");
        }
        return answer;
    }

    /** GET_BOOKINGS: the member's bookings, latest stay first. */
    private static ApiServer.Reply list(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        JsonArray answer = new JsonArray();
        java.util.List<JsonObject> bookings = new java.util.ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                bookings.add(e.getAsJsonObject());
            }
        }
        if ("true".equals(call.query.get("order"))) {
            bookings.sort((a, b) -> b.get("start_date").getAsString().compareTo(a.get("start_date").getAsString()));
        }
        for (JsonObject booking : bookings) {
            answer.add(answer(call, booking));
        }
        return ApiServer.json(200, answer);
    }

    /**
     * GET_REQUESTS_BOOKINGS: the member's booking requests made up to data_final whose stay has not
     * ended before data_inicial.
     */
    private static ApiServer.Reply requests(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":user_id"));
        String from = call.query.get("data_inicial");
        String to = call.query.get("data_final");
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("booking_requests")) {
            JsonObject request = e.getAsJsonObject();
            if (request.get("usuario_id").getAsString().equals(userId)
                    && (from == null || request.get("data_final").getAsString().compareTo(from) >= 0)
                    && (to == null || request.getAsJsonObject("meta").get("data_inclusao").getAsString().substring(0, 10).compareTo(to) <= 0)) {
                JsonObject copy = request.deepCopy();
                copy.remove("usuario_id");
                answer.add(copy);
            }
        }
        return ApiServer.json(200, answer);
    }

    private static ApiServer.Reply guests(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject answer = new JsonObject();
        answer.add("data", own(server, call, ":booking_id").get("guests"));
        return ApiServer.json(200, answer);
    }

    /** PUT_BOOKING_HOTEL_CONFIRMATION: the member has read the hotel's notice; it is not shown again. */
    private static ApiServer.Reply hotelConfirmation(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = own(server, call, ":booking_id");
        booking.addProperty("hotel_confirmation_date", OffsetDateTime.now().toString());
        return ApiServer.json(200, answer(call, booking));
    }

    /** GET_LATEST_BOOKING_GUESTS: the guests of the membership's bookings, once each, the holder left out. */
    private static ApiServer.Reply latestGuests(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        String membershipId = call.param(":membership_id");
        JsonArray answer = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        java.util.List<JsonObject> bookings = new java.util.ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (booking.get("user_id").getAsString().equals(userId)
                    && booking.getAsJsonObject("customer").get("contract_id").getAsString().equals(membershipId)) {
                bookings.add(booking);
            }
        }
        bookings.sort((a, b) -> b.get("start_date").getAsString().compareTo(a.get("start_date").getAsString()));
        for (JsonObject booking : bookings) {
            for (JsonElement g : booking.getAsJsonArray("guests")) {
                String person = g.getAsJsonObject().get("customer_id").getAsString();
                if (!person.equals(booking.getAsJsonObject("customer").get("id").getAsString()) && seen.add(person)) {
                    answer.add(g);
                }
            }
        }
        return ApiServer.json(200, answer);
    }

    /** A booking whose guests may change: blocked for the member, before the stay and any online check-in. */
    private static void requireChangeable(JsonObject booking) throws ApiServer.Refusal {
        if (!booking.get("status").getAsString().equals("bloqueada") || !upcoming(booking)
                || !booking.get("checkin_online_date").isJsonNull()
                || (!booking.get("provider").isJsonNull() && !onlineCheckin(booking))) {
            throw new ApiServer.Refusal(400, "Os hóspedes desta reserva não podem mais ser alterados.", "hóspedes");
        }
    }

    private static JsonObject person(ApiServer server, int id) {
        for (JsonElement e : server.db.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                JsonObject c = e.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.add("name", c.get("name"));
                p.add("birth_date", c.get("birth_date"));
                p.addProperty("cpf", c.getAsJsonObject("documents").get("cpf").getAsString());
                return p;
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("dependents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("person_id").getAsInt() == id) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.add("name", d.get("name"));
                p.add("birth_date", d.get("birthdate"));
                p.add("cpf", JsonNull.INSTANCE);
                p.add("holder_id", d.get("holder_id"));
                return p;
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("people")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject personByCpf(ApiServer server, String cpf) {
        for (String key : new String[]{"customers", "people"}) {
            for (JsonElement e : server.db.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                JsonElement value = key.equals("customers") ? o.getAsJsonObject("documents").get("cpf") : o.get("cpf");
                if (!value.isJsonNull() && value.getAsString().equals(cpf)) {
                    return person(server, o.get("id").getAsInt());
                }
            }
        }
        return null;
    }

    private static int age(String birthDate, String on) {
        return Period.between(LocalDate.parse(birthDate), LocalDate.parse(on)).getYears();
    }

    /** Copies the payload's guest data onto a booking guest. */
    private static void fill(JsonObject guest, JsonObject payload) {
        for (String[] key : new String[][]{{"name", "name"}, {"birthdate", "birth_date"}, {"gender", "gender"}, {"phone", "phone"}}) {
            String value = text(payload, key[0]);
            if (value != null && !value.isEmpty()) {
                guest.addProperty(key[1], value);
            }
        }
        String type = text(payload, "document_type");
        if (type != null) {
            guest.addProperty("document_type", type);
            String field = type.equals("cpf") ? "cpf" : type.equals("rg") ? "rg"
                    : type.equals("certidao") ? "birth_certificate_number" : "document_foreign";
            guest.addProperty(field, text(payload, "document"));
        }
    }

    /** POST_BOOKING_GUESTS: adds guests (known people by id, others created) within the booking's places. */
    private static ApiServer.Reply addGuests(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = own(server, call, ":booking_id");
        requireChangeable(booking);
        JsonObject body = call.body.getAsJsonObject();
        JsonArray guests = booking.getAsJsonArray("guests");
        int places = booking.get("adult_guests").getAsInt()
                + (booking.get("children_guests").isJsonNull() ? 0 : booking.get("children_guests").getAsInt());
        int children = 0;
        for (JsonElement g : guests) {
            if (age(g.getAsJsonObject().get("birth_date").getAsString(), booking.get("start_date").getAsString()) < CHILD_AGE) {
                children++;
            }
        }
        int holder = booking.getAsJsonObject("customer").get("id").getAsInt();
        JsonArray answer = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("guests")) {
            JsonObject payload = e.getAsJsonObject();
            if (guests.size() >= places) {
                throw new ApiServer.Refusal(400, "A reserva já tem todos os seus " + places + " hóspedes.", "hóspedes");
            }
            JsonObject person;
            if (text(payload, "id") != null) {
                person = person(server, payload.get("id").getAsInt());
                if (person == null) {
                    throw new ApiServer.Refusal(404, "Pessoa não encontrada.", "hóspedes");
                }
            } else {
                String cpf = "cpf".equals(text(payload, "document_type")) ? text(payload, "document") : null;
                person = cpf != null ? personByCpf(server, cpf) : null;
                if (person == null) {
                    if (text(payload, "name") == null || text(payload, "birthdate") == null) {
                        throw new ApiServer.Refusal(400, "Informe o nome e a data de nascimento do hóspede.", "hóspedes");
                    }
                    person = new JsonObject();
                    person.addProperty("id", nextId(server.db.getAsJsonArray("people"), 6001));
                    person.add("name", payload.get("name"));
                    person.add("cpf", cpf == null ? JsonNull.INSTANCE : payload.get("document"));
                    person.add("birth_date", payload.get("birthdate"));
                    server.db.getAsJsonArray("people").add(person);
                }
            }
            int personId = person.get("id").getAsInt();
            for (JsonElement g : guests) {
                if (g.getAsJsonObject().get("customer_id").getAsInt() == personId) {
                    throw new ApiServer.Refusal(400, person.get("name").getAsString() + " já é hóspede desta reserva.", "hóspedes");
                }
            }
            String birth = person.get("birth_date").getAsString();
            int age = age(birth, booking.get("start_date").getAsString());
            if (body.has("validate_children_age") && body.get("validate_children_age").getAsBoolean() && age < CHILD_AGE
                    && children >= (booking.get("children_guests").isJsonNull() ? 0 : booking.get("children_guests").getAsInt())) {
                throw new ApiServer.Refusal(400, "A reserva não tem vaga para criança: " + person.get("name").getAsString()
                        + " terá " + age + " anos na data de entrada.", "hóspedes");
            }
            if (age < CHILD_AGE) {
                children++;
            }
            JsonObject guest = new JsonObject();
            guest.addProperty("id", nextGuestId(server));
            guest.add("name", person.get("name"));
            guest.addProperty("birth_date", birth);
            guest.addProperty("customer_id", personId);
            guest.addProperty("confirmed_checkin_online", "não");
            guest.addProperty("guest_type", personId == holder ? "titular"
                    : person.has("holder_id") && person.get("holder_id").getAsInt() == holder ? "dependente" : "convidado");
            guest.add("document_type", person.get("cpf").isJsonNull() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive("cpf"));
            guest.add("cpf", person.get("cpf"));
            guest.add("booking_id", booking.get("id"));
            fill(guest, payload);
            guest.add("name", person.get("name"));
            guests.add(guest);
            JsonObject result = new JsonObject();
            result.add("id", guest.get("id"));
            JsonObject p = new JsonObject();
            p.addProperty("id", personId);
            p.add("name", person.get("name"));
            result.add("person", p);
            answer.add(result);
        }
        return ApiServer.json(201, answer);
    }

    private static int nextId(JsonArray list, int first) {
        int next = first;
        for (JsonElement e : list) {
            next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        return next;
    }

    private static int nextGuestId(ApiServer server) {
        int next = 1;
        for (JsonElement b : server.db.getAsJsonArray("bookings")) {
            next = Math.max(next, nextId(b.getAsJsonObject().getAsJsonArray("guests"), 1));
        }
        return next;
    }

    private static JsonObject guest(JsonObject booking, String guestId) throws ApiServer.Refusal {
        for (JsonElement g : booking.getAsJsonArray("guests")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(guestId)) {
                return g.getAsJsonObject();
            }
        }
        throw new ApiServer.Refusal(404, "Hóspede não encontrado nesta reserva.", "hóspedes");
    }

    /** PUT_BOOKING_GUEST: updates a guest's data; their online check-in is to be validated again. */
    private static ApiServer.Reply updateGuest(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = own(server, call, ":booking_id");
        requireChangeable(booking);
        JsonObject guest = guest(booking, call.param(":guest_id"));
        fill(guest, call.body.getAsJsonObject());
        guest.addProperty("confirmed_checkin_online", "não");
        return ApiServer.json(200, guest);
    }

    /** DELETE_BOOKING_GUESTS: removes a guest other than the booking's responsible. */
    private static ApiServer.Reply removeGuest(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireSelf(call, call.param(":user_id"));
        JsonObject booking = own(server, call, ":booking_id");
        requireChangeable(booking);
        JsonObject guest = guest(booking, call.param(":guest_id"));
        if (guest.get("customer_id").equals(booking.getAsJsonObject("customer").get("responsible_id"))) {
            throw new ApiServer.Refusal(400, "O responsável pela reserva não pode ser removido.", "hóspedes");
        }
        booking.getAsJsonArray("guests").remove(guest);
        return ApiServer.json(200, new JsonObject());
    }

    /** POST_CPF_FETCH_INFO: the name of the person with that CPF, if the birth date given matches. */
    private static ApiServer.Reply cpf(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        JsonObject person = personByCpf(server, call.param(":cpf"));
        String birthdate = call.body == null ? null : text(call.body.getAsJsonObject(), "birthdate");
        if (person == null) {
            throw new ApiServer.Refusal(404, "CPF não encontrado. Preencha os dados do hóspede.", null);
        }
        if (!person.get("birth_date").getAsString().equals(birthdate)) {
            throw new ApiServer.Refusal(400, "A data de nascimento não confere com o CPF informado.", null);
        }
        JsonObject answer = new JsonObject();
        answer.add("name", person.get("name"));
        answer.add("birthdate", person.get("birth_date"));
        return ApiServer.json(200, answer);
    }

    private static boolean listed(ApiServer server, String key, JsonElement id) {
        for (JsonElement e : server.db.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** POST_PERSON_DOCUMENTS: keeps each document image sent for a person who is a guest of the member. */
    private static ApiServer.Reply documents(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        String personId = call.param(":person_id");
        boolean guest = false;
        for (JsonElement b : server.db.getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                for (JsonElement g : b.getAsJsonObject().getAsJsonArray("guests")) {
                    guest |= g.getAsJsonObject().get("customer_id").getAsString().equals(personId);
                }
            }
        }
        if (!guest) {
            throw new ApiServer.Refusal(403, "Esta pessoa não é hóspede das suas reservas.", null);
        }
        if (call.body == null || !call.body.isJsonArray() || call.body.getAsJsonArray().size() == 0) {
            throw new ApiServer.Refusal(400, "Anexe ao menos uma imagem do documento.", null);
        }
        if (!server.db.has("person_documents")) {
            server.db.add("person_documents", new JsonArray());
        }
        for (JsonElement e : call.body.getAsJsonArray()) {
            JsonObject document = e.getAsJsonObject();
            String file = text(document, "file");
            if (!listed(server, "document_types", document.get("document_type_id"))
                    || (text(document, "person_document_type_id") != null && !listed(server, "person_document_types", document.get("person_document_type_id")))
                    || file == null || java.util.Base64.getDecoder().decode(file).length == 0) {
                throw new ApiServer.Refusal(400, "Documento inválido: informe o tipo e a imagem.", null);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("person_id", Integer.parseInt(personId));
            kept.add("document_type_id", document.get("document_type_id"));
            kept.add("person_document_type_id", document.get("person_document_type_id"));
            kept.add("file_name", document.get("file_name"));
            kept.addProperty("size", java.util.Base64.getDecoder().decode(file).length);
            server.db.getAsJsonArray("person_documents").add(kept);
        }
        return ApiServer.json(201, new JsonObject());
    }

    private static JsonObject checkinBooking(ApiServer server, ApiServer.Call call) throws ApiServer.Refusal {
        JsonObject booking = own(server, call, ":bookingID");
        if (!onlineCheckin(booking)) {
            throw new ApiServer.Refusal(400, "Este hotel não faz check-in online.", null);
        }
        requireChangeable(booking);
        if (!paid(booking)) {
            throw new ApiServer.Refusal(400, "Pague a reserva antes de fazer o check-in online.", null);
        }
        return booking;
    }

    /** PUT_VALIDATE_CHECKIN: a guest whose documents were sent is ready for the online check-in. */
    private static ApiServer.Reply validateCheckin(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject guest = guest(checkinBooking(server, call), call.param(":guestID"));
        boolean documents = false;
        if (server.db.has("person_documents")) {
            for (JsonElement e : server.db.getAsJsonArray("person_documents")) {
                documents |= e.getAsJsonObject().get("person_id").equals(guest.get("customer_id"));
            }
        }
        if (!documents) {
            throw new ApiServer.Refusal(400, "Envie os documentos de " + guest.get("name").getAsString() + " antes de validar o check-in.", null);
        }
        guest.addProperty("confirmed_checkin_online", "sim");
        return ApiServer.json(200, guest);
    }

    /** PUT_CONFIRM_CHECKIN_ONLINE: every guest of the booking is there and validated. */
    private static ApiServer.Reply confirmCheckin(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = checkinBooking(server, call);
        int places = booking.get("adult_guests").getAsInt()
                + (booking.get("children_guests").isJsonNull() ? 0 : booking.get("children_guests").getAsInt());
        int confirmed = 0;
        for (JsonElement g : booking.getAsJsonArray("guests")) {
            confirmed += g.getAsJsonObject().get("confirmed_checkin_online").getAsString().equals("sim") ? 1 : 0;
        }
        if (confirmed < places) {
            throw new ApiServer.Refusal(400, "Faltam " + (places - confirmed) + " hóspede(s) com check-in validado.", null);
        }
        booking.addProperty("checkin_online_date", OffsetDateTime.now().withNano(0).toString());
        return ApiServer.json(200, answer(call, booking));
    }

    private static JsonObject pendency(String type, Object reference, String description, double value, String content) {
        JsonObject p = new JsonObject();
        p.addProperty("tipo", type);
        p.addProperty("referencia", reference == null ? null : Integer.valueOf(reference.toString()));
        p.addProperty("descricao", description);
        p.addProperty("valor", money(value));
        p.addProperty("conteudo_completo", content);
        return p;
    }

    /**
     * GET_PENDENCIES: the member's pendencies kept by the other areas (instalments...), then those of
     * their state: upcoming unpaid bookings, online check-ins due, unpaid boletos and Pix, and unpaid
     * hotel consumption.
     */
    static JsonArray pendencies(ApiServer server, String userId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("pendencies")) {
            if (e.getAsJsonObject().get("usuario_id").getAsString().equals(userId)) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("usuario_id");
                answer.add(p);
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("user_id").getAsString().equals(userId) || !b.get("status").getAsString().equals("bloqueada") || !upcoming(b)) {
                continue;
            }
            String stay = b.getAsJsonObject("hotel").get("name").getAsString() + ", " + date(b.get("start_date").getAsString())
                    + " a " + date(b.get("end_date").getAsString());
            double price = b.getAsJsonObject("payment").get("price").getAsDouble();
            if (!paid(b)) {
                answer.add(pendency("reserva", b.get("id"), "Reserva " + b.get("id").getAsString() + " aguardando pagamento.", price,
                        "A reserva " + b.get("id").getAsString() + " (" + stay + ") ainda não foi paga."));
            } else if (onlineCheckin(b) && b.get("checkin_online_date").isJsonNull()) {
                answer.add(pendency("check-in", b.get("id"), "Faça o check-in online da reserva " + b.get("id").getAsString() + ".", price,
                        "Envie os dados e documentos dos hóspedes da reserva " + b.get("id").getAsString() + " (" + stay + ")."));
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("checkouts")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("portal_id").getAsString().equals(userId) || !c.get("status").getAsString().equals("pendente")) {
                continue;
            }
            for (JsonElement p : c.getAsJsonArray("payment_group")) {
                JsonElement t = p.getAsJsonObject().get("transaction");
                double amount = p.getAsJsonObject().get("amount").getAsDouble();
                if (t.isJsonObject() && t.getAsJsonObject().has("boleto_processor_code")) {
                    answer.add(pendency("boleto", c.get("id"), "Boleto nº " + t.getAsJsonObject().get("boleto_number").getAsString()
                            + " aguardando pagamento.", amount, "Pague o boleto até " + date(t.getAsJsonObject().get("first_due_date").getAsString()) + "."));
                } else if (t.isJsonObject() && t.getAsJsonObject().has("qr_code") && !Payments.pixPaid(server, c)) {
                    answer.add(pendency("pix", c.get("id"), "Pix do checkout " + c.get("id").getAsString() + " aguardando pagamento.", amount,
                            "Pague o Pix até " + c.get("pix_expires").getAsString() + "."));
                }
            }
        }
        double consumption = 0;
        if (server.db.has("consumptions")) {
            for (JsonElement e : server.db.getAsJsonArray("consumptions")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("usuario_id").getAsString().equals(userId) && !c.get("paid").getAsBoolean()) {
                    consumption += c.get("amount").getAsInt() * c.get("unitary_value").getAsDouble();
                }
            }
        }
        if (consumption > 0) {
            answer.add(pendency("consumo", null, "Consumo no hotel em aberto.", consumption,
                    "Há consumo no hotel ainda não pago."));
        }
        return answer;
    }

    /** The NFS-e of a used booking as a one-page PDF (no token: the app's PDF loader sends none). */
    private static ApiServer.Reply nfse(ApiServer server, ApiServer.Call call) throws Exception {
        String name = call.param(":name");
        JsonObject booking = name.endsWith(".pdf") ? find(server, name.substring(0, name.length() - 4)) : null;
        if (booking == null || !booking.get("nfse").isJsonObject()) {
            throw new ApiServer.Refusal(404, "Nota fiscal não encontrada.", null);
        }
        String line = "NFS-e " + booking.getAsJsonObject("nfse").get("numero_nota").getAsString() + " - Reserva "
                + booking.get("id").getAsString() + " - " + money(booking.getAsJsonObject("payment").get("price").getAsDouble());
        String stream = "BT /F1 12 Tf 50 780 Td (" + line.replaceAll("[^\\x20-\\x7e]", "?") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return ApiServer.file(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
