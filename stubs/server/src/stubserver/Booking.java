package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Booking a room: the contract policies of a stay, the booking made from them (priced and held
 * like Search prices and frees rooms: an "occupancy" entry with the booking_id holds its room),
 * its room change and cancellation, booking requests, and the budget: the benefits of the
 * booking's contract (points and free dailies from the membership's benefit accounts; credit,
 * deductions and vouchers from "booking_benefits") applied to and removed from the booking's
 * payment. A benefit held by another open booking of the contract is not offered again.
 */
class Booking {

    private static final double POINT_VALUE = 0.5;
    private static final int ADULT_AGE = 18;
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(ApiServer server) {
        server.route("GET", "/api/hotels/:hotel_id/classes/:class_id/policies/:start_date/:end_date", call -> policies(server, call));
        server.route("POST", "/api/bookings", call -> book(server, call));
        server.route("PUT", "/api/bookings/:id", call -> changeRoom(server, call));
        server.route("PUT", "/api/bookings/:id/cancel", call -> cancel(server, call));
        server.route("POST", "/api/booking-requests", call -> request(server, call));
        server.route("GET", "/api/bookings/:id/budget", call -> ApiServer.json(200, budget(server, open(server, call))));
        server.route("PUT", "/api/bookings/:id/points", call -> points(server, call));
        server.route("DELETE", "/api/bookings/:id/points", call -> remove(server, call, "ticket_total", "ticket_value"));
        server.route("PUT", "/api/bookings/:id/credit", call -> credit(server, call));
        server.route("DELETE", "/api/bookings/:id/credit", call -> remove(server, call, "credit_value"));
        server.route("PUT", "/api/bookings/:id/deduction", call -> deduction(server, call));
        server.route("DELETE", "/api/bookings/:id/deduction", call -> remove(server, call, "deduction_id", "deduction", "deduction_percentage"));
        server.route("PUT", "/api/bookings/:id/free-daily", call -> freeDaily(server, call));
        server.route("DELETE", "/api/bookings/:id/free-daily", call -> remove(server, call, "free_daily"));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static JsonObject body(ApiServer.Call call) {
        return call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
    }

    private static String customerId(ApiServer server, String userId) {
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return e.getAsJsonObject().get("customer_id").getAsString();
            }
        }
        return null;
    }

    private static JsonObject membership(ApiServer server, String id) {
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject customer(ApiServer server, String id) {
        for (JsonElement e : server.db.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject classOf(JsonObject hotel, String classId) {
        for (JsonElement c : hotel.getAsJsonArray("classes")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(classId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static int age(String birthDate, LocalDate on) {
        return Period.between(LocalDate.parse(birthDate), on).getYears();
    }

    private static JsonObject guest(int id, String name, String birthDate, String cpf, LocalDate start) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("birth_date", birthDate);
        g.addProperty("cpf", cpf);
        g.addProperty("responsible", age(birthDate, start) >= ADULT_AGE);
        g.addProperty("selected", false);
        g.addProperty("suggestion", true);
        return g;
    }

    /** The member's linked memberships as booking contracts, each with its holder and dependents as guests. */
    private static JsonArray contracts(ApiServer server, String userId, LocalDate start) {
        JsonArray contracts = new JsonArray();
        String holder = customerId(server, userId);
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.getAsJsonObject("member").get("id").getAsString().equals(holder) || !m.get("linked").getAsBoolean()) {
                continue;
            }
            JsonObject c = customer(server, holder);
            JsonObject person = new JsonObject();
            person.add("id", c.get("id"));
            person.add("name", c.get("name"));
            JsonObject member = new JsonObject();
            member.add("person", person);
            JsonObject quota = new JsonObject();
            quota.add("available", m.get("quota"));
            quota.add("total", m.get("quota"));
            JsonArray guests = new JsonArray();
            guests.add(guest(c.get("id").getAsInt(), c.get("name").getAsString(), c.get("birth_date").getAsString(),
                    c.getAsJsonObject("documents").get("cpf").getAsString(), start));
            for (JsonElement d : server.db.getAsJsonArray("dependents")) {
                JsonObject dependent = d.getAsJsonObject();
                if (dependent.get("holder_id").getAsString().equals(holder)) {
                    guests.add(guest(dependent.get("person_id").getAsInt(), dependent.get("name").getAsString(),
                            dependent.get("birthdate").getAsString(), null, start));
                }
            }
            JsonObject contract = new JsonObject();
            contract.add("id", m.get("id"));
            contract.add("serie", m.get("series"));
            contract.addProperty("number", Integer.parseInt(m.get("number").getAsString()));
            contract.addProperty("main_membership", contracts.size() == 0);
            contract.add("member", member);
            contract.add("quota", quota);
            contract.add("all_guests", guests);
            contracts.add(contract);
        }
        return contracts;
    }

    /** The cancellation fees by how long before the stay it is cancelled; the one of today is active. */
    private static JsonArray cancellation(LocalDate start) {
        JsonArray list = new JsonArray();
        Object[][] rules = {{30, null, "Sem multa", 0.0}, {7, 29, "Multa de 20% do valor", 20.0}, {0, 6, "Multa de 50% do valor", 50.0}};
        long days = ChronoUnit.DAYS.between(LocalDate.now(), start);
        for (Object[] rule : rules) {
            int from = (Integer) rule[0];
            Integer to = (Integer) rule[1];
            JsonObject c = new JsonObject();
            c.addProperty("active", days >= from && (to == null || days <= to));
            c.addProperty("description", to == null ? "Até " + from + " dias antes da entrada (até " + start.minusDays(from).format(BR) + ")"
                    : "De " + to + " a " + from + " dias antes da entrada");
            c.addProperty("from", start.minusDays(to == null ? 365 : to).toString());
            c.addProperty("to", start.minusDays(from).toString());
            c.addProperty("fee_display_format", (String) rule[2]);
            c.addProperty("fee", (Double) rule[3]);
            list.add(c);
        }
        return list;
    }

    /** The class's free rooms on the period, the booking's own room counted free for it. */
    private static JsonArray freeRooms(ApiServer server, JsonObject hotel, JsonObject cls, LocalDate start, LocalDate end, String bookingId) {
        JsonArray held = server.db.getAsJsonArray("occupancy");
        JsonArray own = new JsonArray();
        for (JsonElement o : held) {
            if (bookingId != null && bookingId.equals(text(o.getAsJsonObject(), "booking_id"))) {
                own.add(o);
            }
        }
        own.forEach(held::remove);
        JsonArray free = Search.freeRooms(server, hotel, cls, start, end);
        own.forEach(held::add);
        return free;
    }

    /**
     * GET_BOOKING_POLICIES: the terms, cancellation fees, member's contracts and price of a stay in a
     * class (children, whose ages the call does not give, priced as 6 to 11), or of the booking_id's.
     */
    private static ApiServer.Reply policies(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        LocalDate[] period = Search.period(call);
        Search.Guests guests = new Search.Guests();
        guests.adults = Search.adults(call);
        Integer children = Search.positive(call.query.get("child_guests"));
        for (int i = 0; children != null && i < children; i++) {
            guests.ages.add(6);
        }
        Integer hotelId = Search.positive(call.param(":hotel_id"));
        JsonObject hotel = hotelId == null ? null : Search.hotel(server, hotelId);
        JsonObject cls = hotel == null ? null : classOf(hotel, call.param(":class_id"));
        if (cls == null) {
            throw new ApiServer.Refusal(404, "Hotel ou classe não encontrados.", null);
        }
        JsonObject booking = call.query.get("booking_id") == null ? null : Bookings.find(server, call.query.get("booking_id"));
        if (booking != null && !booking.get("user_id").getAsString().equals(userId)) {
            throw new ApiServer.Refusal(404, "Reserva não encontrada.", null);
        }
        if (freeRooms(server, hotel, cls, period[0], period[1], booking == null ? null : booking.get("id").getAsString()).size() == 0) {
            throw new ApiServer.Refusal(409, "Não há mais acomodações livres nesta classe para o período.", "indisponibilidade");
        }
        JsonObject price = Search.price(cls, period[0], period[1], guests);
        JsonObject payment = new JsonObject();
        payment.addProperty("biggest_pax_retaining_price", guests.adults);
        payment.addProperty("price", booking != null ? booking.getAsJsonObject("payment").get("price").getAsDouble() : price.get("total").getAsDouble());
        payment.add("bonifications", price.get("bonifications"));
        JsonObject answer = new JsonObject();
        answer.add("terms_and_conditions", hotel.getAsJsonObject("hosting").get("terms_and_conditions"));
        answer.add("cancellation", cancellation(period[0]));
        answer.add("contracts", contracts(server, userId, period[0]));
        answer.add("payment", payment);
        return ApiServer.json(200, answer);
    }

    private static int nextId(JsonArray list, int first) {
        int next = first;
        for (JsonElement e : list) {
            next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        return next;
    }

    /** The person a booking guest is: the one of the id sent, else of the CPF sent, else a new one. */
    private static JsonObject person(ApiServer server, JsonObject sent) throws ApiServer.Refusal {
        String name = text(sent, "name");
        String birth = text(sent, "birthdate");
        if (name == null || birth == null) {
            throw new ApiServer.Refusal(400, "Informe o nome e a data de nascimento de todos os hóspedes.", "hóspedes");
        }
        String id = text(sent, "id");
        String cpf = text(sent, "cpf");
        for (JsonElement e : server.db.getAsJsonArray("people")) {
            JsonObject p = e.getAsJsonObject();
            if (cpf != null && cpf.equals(text(p, "cpf"))) {
                id = p.get("id").getAsString();
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("customers")) {
            if (cpf != null && cpf.equals(e.getAsJsonObject().getAsJsonObject("documents").get("cpf").getAsString())) {
                id = e.getAsJsonObject().get("id").getAsString();
            }
        }
        JsonObject person = new JsonObject();
        if (id == null) {
            person.addProperty("id", nextId(server.db.getAsJsonArray("people"), 6001));
            person.addProperty("name", name);
            person.addProperty("cpf", cpf);
            person.addProperty("birth_date", birth);
            server.db.getAsJsonArray("people").add(person);
        } else {
            person.addProperty("id", Integer.parseInt(id));
        }
        person.addProperty("name", name);
        person.addProperty("birth_date", birth);
        return person;
    }

    private static JsonObject hotelOf(JsonObject hotel, JsonObject cls, JsonObject room) {
        JsonObject h = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "images", "features", "hosting", "checkin_online"}) {
            h.add(key, hotel.get(key));
        }
        h.add("city", hotel.getAsJsonObject("address").get("city"));
        JsonObject roomClass = new JsonObject();
        for (String key : new String[]{"id", "name", "max_guests", "category", "features", "description"}) {
            roomClass.add(key, cls.get(key));
        }
        JsonObject r = room.deepCopy();
        r.add("room_class", roomClass);
        h.add("room", r);
        h.add("checkin_notification", JsonNull.INSTANCE);
        h.add("checkin_notification_start_date", JsonNull.INSTANCE);
        h.add("checkin_notification_end_date", JsonNull.INSTANCE);
        return h;
    }

    private static void hold(ApiServer server, JsonObject booking) {
        JsonObject held = new JsonObject();
        held.add("hotel_id", booking.get("hotel_id"));
        held.add("class_id", booking.getAsJsonObject("hotel").getAsJsonObject("room").getAsJsonObject("room_class").get("id"));
        held.add("room_id", booking.getAsJsonObject("hotel").getAsJsonObject("room").get("id"));
        held.add("start_date", booking.get("start_date"));
        held.add("end_date", booking.get("end_date"));
        held.addProperty("booking_id", booking.get("id").getAsString());
        server.db.getAsJsonArray("occupancy").add(held);
    }

    private static void release(ApiServer server, JsonObject booking) {
        JsonArray occupancy = server.db.getAsJsonArray("occupancy");
        for (int i = occupancy.size() - 1; i >= 0; i--) {
            if (booking.get("id").getAsString().equals(text(occupancy.get(i).getAsJsonObject(), "booking_id"))) {
                occupancy.remove(i);
            }
        }
    }

    /** The member's contract of the id given, refused if it has pendencies. */
    private static JsonObject contract(ApiServer server, String userId, String contractId) throws ApiServer.Refusal {
        JsonObject m = contractId == null ? null : membership(server, contractId);
        if (m == null || !m.getAsJsonObject("member").get("id").getAsString().equals(customerId(server, userId))) {
            throw new ApiServer.Refusal(403, "Título não pertence a este associado.", null);
        }
        JsonArray pending = m.getAsJsonObject("general_status").getAsJsonArray("pending");
        if (pending.size() > 0) {
            throw new ApiServer.Refusal(409, "O título " + m.get("series").getAsString() + "-" + m.get("number").getAsString()
                    + " tem pendências: " + pending.get(0).getAsString() + " Regularize para reservar.", "pendência");
        }
        return m;
    }

    /**
     * POST_BOOKING: books a free room of the class for the member's contract, the terms accepted,
     * with the guests sent (one of them of age, responsible; as many adults and children as searched,
     * within the class's capacity; only the responsible where guests check in online) and the pets the hotel takes, priced night by night.
     */
    private static ApiServer.Reply book(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        JsonObject body = body(call);
        JsonObject m = contract(server, userId, text(body, "contract_id"));
        if (!body.has("agreed_with_tos") || !body.get("agreed_with_tos").getAsBoolean()) {
            throw new ApiServer.Refusal(400, "Leia e aceite os termos e condições da reserva.", null);
        }
        Integer hotelId = Search.positive(text(body, "hotel_id"));
        JsonObject hotel = hotelId == null ? null : Search.hotel(server, hotelId);
        JsonObject cls = hotel == null ? null : classOf(hotel, text(body, "class_id"));
        if (cls == null || !"vender".equals(text(hotel.getAsJsonObject("hosting"), "online_sale"))) {
            throw new ApiServer.Refusal(400, "Esta classe não está à venda online.", null);
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(text(body, "start_date"));
            end = LocalDate.parse(text(body, "end_date"));
        } catch (RuntimeException e) {
            throw new ApiServer.Refusal(400, "Período inválido.", null);
        }
        if (!end.isAfter(start) || start.isBefore(LocalDate.now())) {
            throw new ApiServer.Refusal(400, "Período inválido.", null);
        }
        Search.Guests guests = new Search.Guests();
        guests.adults = body.has("adult_guests") && !body.get("adult_guests").isJsonNull() ? body.get("adult_guests").getAsInt() : 0;
        if (body.has("child_guests_ages") && body.get("child_guests_ages").isJsonArray()) {
            body.getAsJsonArray("child_guests_ages").forEach(a -> guests.ages.add(a.getAsInt()));
        }
        JsonArray sent = body.has("added_guests") && body.get("added_guests").isJsonArray() ? body.getAsJsonArray("added_guests") : new JsonArray();
        boolean checkin = "sim".equals(text(hotel, "checkin_online"));
        if (guests.adults < 1 || sent.size() != (checkin ? 1 : guests.total())) {
            throw new ApiServer.Refusal(400, checkin ? "Informe o responsável pela reserva; os demais hóspedes entram no check-in online."
                    : "Informe os " + guests.total() + " hóspedes da reserva.", "hóspedes");
        }
        if (guests.total() > cls.get("max_guests").getAsInt()) {
            throw new ApiServer.Refusal(400, "A classe " + cls.get("name").getAsString() + " acomoda no máximo "
                    + cls.get("max_guests").getAsInt() + " hóspedes.", "hóspedes");
        }
        JsonArray people = new JsonArray();
        int minors = 0;
        JsonObject responsible = null;
        for (JsonElement e : sent) {
            JsonObject person = person(server, e.getAsJsonObject());
            int age = age(person.get("birth_date").getAsString(), start);
            minors += age < ADULT_AGE ? 1 : 0;
            if (person.get("id").getAsString().equals(text(body, "responsible_id"))) {
                responsible = person;
                if (age < ADULT_AGE) {
                    throw new ApiServer.Refusal(400, "O responsável pela reserva deve ser maior de idade.", "hóspedes");
                }
            }
            people.add(person);
        }
        if (responsible == null) {
            throw new ApiServer.Refusal(400, "O responsável deve ser um dos hóspedes.", "hóspedes");
        }
        if (!checkin && minors != guests.ages.size()) {
            throw new ApiServer.Refusal(400, "A reserva é para " + guests.adults + " adulto(s) e " + guests.ages.size()
                    + " criança(s), mas há " + minors + " hóspede(s) menor(es) de idade na data de entrada.", "hóspedes");
        }
        JsonArray rooms = Search.freeRooms(server, hotel, cls, start, end);
        if (rooms.size() == 0) {
            throw new ApiServer.Refusal(409, "A classe " + cls.get("name").getAsString()
                    + " não tem mais acomodações livres neste período. Faça uma nova pesquisa.", "indisponibilidade");
        }
        double price = Search.price(cls, start, end, guests).get("total").getAsDouble();
        JsonObject hosting = hotel.getAsJsonObject("hosting");
        int pets = body.has("pet_size") && !body.get("pet_size").isJsonNull() ? body.get("pet_size").getAsInt() : 0;
        if (pets < 0 || pets > 0 && (!hosting.get("pet_allowed").getAsBoolean() || pets > hosting.get("max_number_pets_allowed").getAsInt())) {
            throw new ApiServer.Refusal(400, "O hotel não aceita " + pets + " pet(s) nesta reserva.", null);
        }
        Double petPrice = pets == 0 ? null : Search.round(hosting.get("pet_price").getAsDouble() * ChronoUnit.DAYS.between(start, end) * pets);
        price = petPrice == null ? price : Search.round(price + petPrice);
        JsonArray bookings = server.db.getAsJsonArray("bookings");
        int id = nextId(bookings, 90001);
        JsonObject holder = customer(server, m.getAsJsonObject("member").get("id").getAsString());
        JsonObject customer = new JsonObject();
        customer.add("id", holder.get("id"));
        customer.add("responsible_name", responsible.get("name"));
        customer.add("contract_serie", m.get("series"));
        customer.addProperty("contract_number", Integer.parseInt(m.get("number").getAsString()));
        customer.add("contract_id", m.get("id"));
        customer.addProperty("document", holder.getAsJsonObject("documents").get("cpf").getAsString());
        customer.addProperty("document_type", "cpf");
        customer.add("responsible_id", responsible.get("id"));
        JsonObject payment = new JsonObject();
        payment.add("invoice_id", JsonNull.INSTANCE);
        payment.addProperty("price", price);
        payment.addProperty("ticket_total", 0);
        payment.addProperty("ticket_value", 0.0);
        payment.addProperty("credit_value", 0.0);
        payment.addProperty("deduction", 0.0);
        payment.addProperty("balance", price);
        payment.addProperty("deduction_percentage", 0.0);
        JsonObject booking = new JsonObject();
        booking.addProperty("id", id);
        booking.addProperty("user_id", Integer.parseInt(userId));
        booking.add("hotel_id", hotel.get("id"));
        booking.addProperty("reservation_date", OffsetDateTime.now().withNano(0).toString());
        booking.add("checkin_online_date", JsonNull.INSTANCE);
        booking.addProperty("start_date", start.toString());
        booking.addProperty("end_date", end.toString());
        booking.addProperty("adult_guests", guests.adults);
        booking.addProperty("children_guests", guests.ages.size());
        booking.addProperty("status", "bloqueada");
        booking.add("customer", customer);
        booking.add("payment", payment);
        booking.add("hotel", hotelOf(hotel, cls, rooms.get(0).getAsJsonObject()));
        booking.add("provider", JsonNull.INSTANCE);
        booking.addProperty("general_info", "Apresente este voucher e um documento com foto na recepção.");
        LocalDate expiration = LocalDate.now().plusDays(3).isBefore(start) ? LocalDate.now().plusDays(3) : start;
        booking.addProperty("reservation_expiration_date", expiration.toString());
        booking.addProperty("payment_information", "Aguardando pagamento até " + expiration.format(BR));
        booking.addProperty("pet_size", pets);
        booking.addProperty("pet_full_price", petPrice);
        booking.add("nfse", JsonNull.INSTANCE);
        JsonArray bookingGuests = new JsonArray();
        int guestId = 1;
        for (JsonElement b : bookings) {
            guestId = Math.max(guestId, nextId(b.getAsJsonObject().getAsJsonArray("guests"), 1));
        }
        for (int i = 0; i < people.size(); i++) {
            JsonObject person = people.get(i).getAsJsonObject();
            JsonObject s = sent.get(i).getAsJsonObject();
            boolean dependent = false;
            for (JsonElement d : server.db.getAsJsonArray("dependents")) {
                dependent |= d.getAsJsonObject().get("person_id").equals(person.get("id"))
                        && d.getAsJsonObject().get("holder_id").equals(holder.get("id"));
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", guestId++);
            g.add("name", person.get("name"));
            g.add("birth_date", person.get("birth_date"));
            g.add("customer_id", person.get("id"));
            g.addProperty("confirmed_checkin_online", "não");
            g.addProperty("guest_type", person.get("id").equals(holder.get("id")) ? "titular" : dependent ? "dependente" : "convidado");
            g.addProperty("document_type", text(s, "cpf") != null ? "cpf" : text(s, "document") != null ? "estrangeiro" : null);
            g.addProperty("cpf", text(s, "cpf"));
            g.add("rg", JsonNull.INSTANCE);
            g.add("birth_certificate_number", JsonNull.INSTANCE);
            g.addProperty("document_foreign", text(s, "document"));
            g.add("phone", JsonNull.INSTANCE);
            g.addProperty("gender", text(s, "gender"));
            g.addProperty("booking_id", id);
            bookingGuests.add(g);
        }
        booking.add("guests", bookingGuests);
        booking.add("hotel_confirmation_date", JsonNull.INSTANCE);
        booking.add("cancellation_date", JsonNull.INSTANCE);
        bookings.add(booking);
        hold(server, booking);
        return ApiServer.json(201, Bookings.answer(call, booking));
    }

    /** The member's booking of the path that is still open (held, not paid). */
    private static JsonObject open(ApiServer server, ApiServer.Call call) throws ApiServer.Refusal {
        String userId = server.requireMember(call);
        JsonObject booking = Bookings.find(server, call.param(":id"));
        if (booking == null || !booking.get("user_id").getAsString().equals(userId)) {
            throw new ApiServer.Refusal(404, "Reserva não encontrada.", null);
        }
        if (!booking.get("status").getAsString().equals("bloqueada") || !booking.getAsJsonObject("payment").get("invoice_id").isJsonNull()) {
            throw new ApiServer.Refusal(400, "Esta reserva não pode mais ser alterada.", null);
        }
        return booking;
    }

    /** PUT_BOOKING: moves the booking to another free room of its class. */
    private static ApiServer.Reply changeRoom(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        String roomId = text(body(call), "room_id");
        JsonObject hotel = Search.hotel(server, booking.get("hotel_id").getAsInt());
        JsonObject room = booking.getAsJsonObject("hotel").getAsJsonObject("room");
        JsonObject cls = classOf(hotel, room.getAsJsonObject("room_class").get("id").getAsString());
        LocalDate start = LocalDate.parse(booking.get("start_date").getAsString());
        LocalDate end = LocalDate.parse(booking.get("end_date").getAsString());
        for (JsonElement r : Search.freeRooms(server, hotel, cls, start, end)) {
            if (r.getAsJsonObject().get("id").getAsString().equals(roomId)) {
                release(server, booking);
                room.add("id", r.getAsJsonObject().get("id"));
                room.add("code", r.getAsJsonObject().get("code"));
                hold(server, booking);
                return ApiServer.json(200, Bookings.answer(call, booking));
            }
        }
        throw new ApiServer.Refusal(409, "Esta acomodação não está mais livre no período da reserva.", "indisponibilidade");
    }

    /** CANCEL_BOOKING: cancels the open booking and frees its room. */
    private static ApiServer.Reply cancel(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        if (!"cancelada".equals(text(body(call), "st_reserva"))) {
            throw new ApiServer.Refusal(400, "Situação inválida.", null);
        }
        booking.addProperty("status", "cancelada");
        booking.addProperty("cancellation_date", OffsetDateTime.now().withNano(0).toString());
        release(server, booking);
        return ApiServer.json(200, Bookings.answer(call, booking));
    }

    /** POST_BOOKING_REQUEST: asks a hotel without online sale for a stay, kept to be analysed. */
    private static ApiServer.Reply request(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        JsonObject body = body(call);
        JsonObject customer = body.getAsJsonObject("customer");
        JsonObject booking = body.getAsJsonObject("booking");
        if (customer == null || booking == null || !userId.equals(text(customer, "portal_user_id"))) {
            throw new ApiServer.Refusal(400, "Solicitação inválida.", null);
        }
        JsonObject m = null;
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject candidate = e.getAsJsonObject();
            if (candidate.get("series").getAsString().equals(text(customer, "contract_serie"))
                    && Integer.parseInt(candidate.get("number").getAsString()) == customer.get("contract_number").getAsInt()) {
                m = candidate;
            }
        }
        contract(server, userId, m == null ? null : m.get("id").getAsString());
        Integer hotelId = Search.positive(text(booking.getAsJsonObject("hotel"), "id"));
        JsonObject hotel = hotelId == null ? null : Search.hotel(server, hotelId);
        JsonObject room = booking.getAsJsonObject("room");
        if (hotel == null || room == null || classOf(hotel, text(room.getAsJsonObject("room_class"), "id")) == null) {
            throw new ApiServer.Refusal(404, "Hotel ou classe não encontrados.", null);
        }
        JsonObject unit = new JsonObject();
        unit.add("nome", hotel.get("name"));
        unit.add("cidade", hotel.getAsJsonObject("address").get("city"));
        unit.add("estado_sigla", hotel.getAsJsonObject("address").get("state_code"));
        JsonObject meta = new JsonObject();
        meta.addProperty("data_inclusao", OffsetDateTime.now().withNano(0).toString());
        JsonObject request = new JsonObject();
        JsonArray requests = server.db.getAsJsonArray("booking_requests");
        request.addProperty("id", nextId(requests, 7001));
        request.addProperty("usuario_id", Integer.parseInt(userId));
        request.add("hospedes_adultos", booking.get("adult_guests"));
        request.add("hospedes_criancas", booking.get("child_guests"));
        request.add("data_inicial", booking.get("start_date"));
        request.add("data_final", booking.get("end_date"));
        request.addProperty("situacao", "em_analise");
        request.addProperty("situacao_exibicao", "Em análise");
        request.addProperty("exibir_observacao", "Aguardando a resposta do hotel sobre a disponibilidade.");
        request.add("acao_solicitacao", JsonNull.INSTANCE);
        request.add("reserva", JsonNull.INSTANCE);
        request.add("unidade", unit);
        request.add("meta", meta);
        requests.add(request);
        JsonObject answer = request.deepCopy();
        answer.remove("usuario_id");
        return ApiServer.json(201, answer);
    }

    private static JsonObject benefits(ApiServer server, String contractId) {
        for (JsonElement e : server.db.getAsJsonArray("booking_benefits")) {
            if (e.getAsJsonObject().get("contract_id").getAsString().equals(contractId)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("credit", 0.0);
        none.add("deductions", new JsonArray());
        none.add("vouchers", new JsonArray());
        return none;
    }

    private static JsonObject account(JsonObject membership, String unit) {
        if (membership.has("benefit_accounts")) {
            for (JsonElement a : membership.getAsJsonArray("benefit_accounts")) {
                if (a.getAsJsonObject().get("unit").getAsString().equals(unit)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** What the other open bookings of the booking's contract hold of a payment field. */
    private static double heldElsewhere(ApiServer server, JsonObject booking, String key) {
        double held = 0;
        for (JsonElement e : server.db.getAsJsonArray("bookings")) {
            JsonObject other = e.getAsJsonObject();
            if (other != booking && other.get("status").getAsString().equals("bloqueada")
                    && other.getAsJsonObject("customer").get("contract_id").equals(booking.getAsJsonObject("customer").get("contract_id"))) {
                held += number(other.getAsJsonObject("payment"), key);
            }
        }
        return held;
    }

    private static int pointsBalance(ApiServer server, JsonObject booking) {
        JsonObject account = account(membership(server, booking.getAsJsonObject("customer").get("contract_id").getAsString()), "pontos");
        double balance = 0;
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                balance += (entry.get("entry_type").getAsString().equals("crédito") ? 1 : -1) * entry.get("amount").getAsDouble();
            }
        }
        return (int) (balance - heldElsewhere(server, booking, "ticket_total"));
    }

    private static double creditBalance(ApiServer server, JsonObject booking) {
        return Search.round(benefits(server, booking.getAsJsonObject("customer").get("contract_id").getAsString()).get("credit").getAsDouble()
                - heldElsewhere(server, booking, "credit_value"));
    }

    /** The contract's free daily invitations not yet expired, for as many guests, held by no other booking. */
    private static JsonArray invitations(ApiServer server, JsonObject booking) {
        JsonArray list = new JsonArray();
        JsonObject account = account(membership(server, booking.getAsJsonObject("customer").get("contract_id").getAsString()), "diárias");
        if (account == null) {
            return list;
        }
        int guests = booking.get("adult_guests").getAsInt() + booking.get("children_guests").getAsInt();
        for (JsonElement e : account.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            String code = "DC" + entry.get("id").getAsString();
            boolean held = false;
            for (JsonElement b : server.db.getAsJsonArray("bookings")) {
                JsonElement free = b.getAsJsonObject().getAsJsonObject("payment").get("free_daily");
                held |= b != booking && b.getAsJsonObject().get("status").getAsString().equals("bloqueada")
                        && free != null && free.isJsonObject() && code.equals(text(free.getAsJsonObject(), "code"));
            }
            if (!held && "disponível".equals(text(entry, "status")) && entry.get("guests").getAsInt() >= guests
                    && !LocalDate.parse(entry.get("expiration_date").getAsString()).isBefore(LocalDate.now())) {
                JsonObject free = new JsonObject();
                free.addProperty("code", code);
                free.add("valid_until", entry.get("expiration_date"));
                free.add("guests", entry.get("guests"));
                free.add("daily", entry.get("daily"));
                free.add("class_name", entry.getAsJsonArray("hotels").get(0).getAsJsonObject().get("class_name"));
                list.add(free);
            }
        }
        return list;
    }

    private static long nights(JsonObject booking) {
        return ChronoUnit.DAYS.between(LocalDate.parse(booking.get("start_date").getAsString()), LocalDate.parse(booking.get("end_date").getAsString()));
    }

    /** Recomputes the booking's balance: the price less its free dailies, deduction, points and credit, in that order. */
    private static void settle(JsonObject booking) {
        JsonObject payment = booking.getAsJsonObject("payment");
        double price = payment.get("price").getAsDouble();
        double free = 0;
        if (payment.has("free_daily") && payment.get("free_daily").isJsonObject()) {
            free = Search.round(price / nights(booking) * Math.min(nights(booking), payment.getAsJsonObject("free_daily").get("daily").getAsInt()));
        }
        payment.addProperty("free_daily_value", free);
        double deduction = Search.round((price - free) * number(payment, "deduction_percentage") / 100);
        payment.addProperty("deduction", deduction);
        double balance = price - free - deduction - number(payment, "ticket_value") - number(payment, "credit_value");
        payment.addProperty("balance", Search.round(Math.max(0, balance)));
    }

    private static boolean applied(JsonObject payment, String key) {
        return payment.has(key) && !payment.get(key).isJsonNull() && !(payment.get(key).isJsonPrimitive() && payment.get(key).getAsDouble() == 0);
    }

    /** GET_BOOKING_BUDGET: the booking's price, what is deducted and the balance, with each benefit still to use. */
    private static JsonObject budget(ApiServer server, JsonObject booking) {
        settle(booking);
        JsonObject payment = booking.getAsJsonObject("payment");
        double price = payment.get("price").getAsDouble();
        double balance = payment.get("balance").getAsDouble();
        String contractId = booking.getAsJsonObject("customer").get("contract_id").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("price", price);
        answer.addProperty("balance", balance);
        answer.addProperty("deductions", Search.round(price - balance));
        JsonObject customer = new JsonObject();
        customer.addProperty("contract_id", Integer.parseInt(contractId));
        answer.add("customer", customer);
        int points = pointsBalance(server, booking);
        if (balance > 0 && points > 0 && !applied(payment, "ticket_total")) {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("amount", Math.min(points, (int) Math.ceil(balance / POINT_VALUE)));
            ticket.addProperty("format", "inteiro");
            ticket.addProperty("check_benefit_balance_id", 1);
            ticket.addProperty("editable", true);
            ticket.addProperty("id", 1);
            ticket.addProperty("name", "Pontos");
            ticket.addProperty("total_price", balance);
            ticket.addProperty("type", "pontos");
            ticket.addProperty("unitary_amount", POINT_VALUE);
            answer.add("ticket", ticket);
        }
        double credit = creditBalance(server, booking);
        if (balance > 0 && credit > 0 && !applied(payment, "credit_value")) {
            JsonObject c = new JsonObject();
            c.addProperty("name", "Crédito");
            c.addProperty("amount", Math.min(credit, balance));
            answer.add("credit", c);
        }
        JsonArray deductions = benefits(server, contractId).getAsJsonArray("deductions");
        boolean deducted = applied(payment, "deduction_id");
        if (balance > 0 && !deducted && deductions.size() > 0) {
            JsonObject d = deductions.get(0).getAsJsonObject().deepCopy();
            d.addProperty("amount", Search.round((price - number(payment, "free_daily_value")) * d.get("percentage").getAsDouble() / 100));
            answer.add("deduction", d);
        }
        answer.addProperty("deduction_voucher", balance > 0 && !deducted && benefits(server, contractId).getAsJsonArray("vouchers").size() > 0);
        JsonArray free = invitations(server, booking);
        if (balance > 0 && !applied(payment, "free_daily") && free.size() > 0) {
            JsonObject f = new JsonObject();
            f.addProperty("amount", free.size());
            f.add("free_daily", free);
            answer.add("free_daily", f);
            JsonObject m = membership(server, contractId);
            answer.add("free_daily_message", account(m, "diárias").get("free_daily_message"));
        }
        return answer;
    }

    private static ApiServer.Reply rebudget(ApiServer server, JsonObject booking) {
        return ApiServer.json(200, budget(server, booking));
    }

    /** PUT_TICKET: uses up to the points the contract has and the balance needs. */
    private static ApiServer.Reply points(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        JsonObject payment = booking.getAsJsonObject("payment");
        int total = (int) number(body(call), "total");
        settle(booking);
        if (total <= 0 || total > pointsBalance(server, booking)) {
            throw new ApiServer.Refusal(400, "Saldo de pontos insuficiente.", null);
        }
        double value = Search.round(Math.min(total * POINT_VALUE, payment.get("balance").getAsDouble() + number(payment, "ticket_value")));
        payment.addProperty("ticket_total", total);
        payment.addProperty("ticket_value", value);
        return rebudget(server, booking);
    }

    /** PUT_CREDIT: uses up to the credit the contract has and the balance needs. */
    private static ApiServer.Reply credit(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        JsonObject payment = booking.getAsJsonObject("payment");
        double amount = Search.round(number(body(call), "amount"));
        settle(booking);
        if (amount <= 0 || amount > creditBalance(server, booking)) {
            throw new ApiServer.Refusal(400, "Saldo de crédito insuficiente.", null);
        }
        if (amount > payment.get("balance").getAsDouble() + number(payment, "credit_value")) {
            throw new ApiServer.Refusal(400, "O crédito é maior que o saldo da reserva.", null);
        }
        payment.addProperty("credit_value", amount);
        return rebudget(server, booking);
    }

    /** PUT_DEDUCTION: a deduction of the contract (deduction_id) or a voucher's (voucher_code). */
    private static ApiServer.Reply deduction(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        JsonObject body = body(call);
        JsonObject benefits = benefits(server, booking.getAsJsonObject("customer").get("contract_id").getAsString());
        JsonObject found = null;
        for (JsonElement e : benefits.getAsJsonArray("deductions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(text(body, "deduction_id"))) {
                found = e.getAsJsonObject();
            }
        }
        String code = text(body, "voucher_code");
        for (JsonElement e : benefits.getAsJsonArray("vouchers")) {
            if (code != null && e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                found = e.getAsJsonObject().deepCopy();
                found.addProperty("id", 1);
            }
        }
        if (found == null) {
            throw new ApiServer.Refusal(400, code != null ? "Cupom de desconto inválido." : "Desconto não disponível para este título.", null);
        }
        JsonObject payment = booking.getAsJsonObject("payment");
        payment.add("deduction_id", found.get("id"));
        payment.add("deduction_percentage", found.get("percentage"));
        return rebudget(server, booking);
    }

    /** PUT_INVITATION_DAILY_FREE: the free daily invitation of the code (authcode) on the booking. */
    private static ApiServer.Reply freeDaily(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject booking = open(server, call);
        String code = text(body(call), "authcode");
        for (JsonElement e : invitations(server, booking)) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                booking.getAsJsonObject("payment").add("free_daily", e);
                return rebudget(server, booking);
            }
        }
        throw new ApiServer.Refusal(400, "Convite de diária gratuita inválido para esta reserva.", null);
    }

    /** DELETE_TICKET, _CREDIT, _DEDUCTION, _INVITATION_DAILY_FREE: the benefit is taken off the booking. */
    private static ApiServer.Reply remove(ApiServer server, ApiServer.Call call, String... keys) throws Exception {
        JsonObject booking = open(server, call);
        JsonObject payment = booking.getAsJsonObject("payment");
        if (!applied(payment, keys[0])) {
            throw new ApiServer.Refusal(400, "Este benefício não está aplicado à reserva.", null);
        }
        for (String key : keys) {
            payment.add(key, key.equals("deduction_id") || key.equals("free_daily") ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(0));
        }
        return rebudget(server, booking);
    }
}
