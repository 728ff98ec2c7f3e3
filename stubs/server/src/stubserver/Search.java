package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Hotel search: destinations, hotels and their room classes from the seed. A class has rooms that
 * are free on a night unless the night is one of its blocked days (MM-dd, every year) or an
 * "occupancy" entry (hotel_id, class_id, room_id, start_date, end_date) holds the room; it fits the
 * guests when adults and children together are no more than its max_guests. A night costs the
 * class's daily_price (weekend_price on Friday and Saturday nights) for up to two adults, plus
 * extra_adult_price per further adult or child of 12 or more and child_price per child of 6 to 11;
 * younger children stay free. Also the members' favourite searches and the pendencies links.
 */
class Search {

    private static final int NEXT_PERIOD_DAYS = 14;
    private static final int MAX_NIGHTS = 30;

    static void register(ApiServer server) {
        server.route("GET", "/api/hotels/autocomplete", call -> autocomplete(server, call));
        server.route("GET", "/api/hotels/vacancies/:start_date/:end_date", call -> vacancies(server, call));
        server.route("GET", "/api/hotels/:hotel_id/classes/vacancies/:start_date/:end_date", call -> classes(server, call));
        server.route("GET", "/api/destinations", call -> destinations(server, call));
        server.route("GET", "/api/destinations/:id/hotels", call -> destinationHotels(server, call));
        server.route("GET", "/api/login-credentials/:usuario_id/favorite-searches", call -> favorites(server, call));
        server.route("POST", "/api/favorite-searches", call -> saveFavorite(server, call));
        server.route("PUT", "/api/favorite-searches/:favorite_id", call -> updateFavorite(server, call));
        server.route("POST", "/api/memberships/:membership_id/pendencies-link", call -> pendenciesLink(server, call));
    }

    /** The guests of a search: adults and each child's age. */
    static class Guests {
        int adults;
        List<Integer> ages = new ArrayList<>();

        int total() {
            return adults + ages.size();
        }
    }

    static String norm(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** The values of a query parameter that may repeat, in the order sent. */
    static List<String> queryAll(ApiServer.Call call, String name) {
        List<String> values = new ArrayList<>();
        if (call.rawQuery != null) {
            for (String pair : call.rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name) && kv.length > 1) {
                    values.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static Integer positive(String value) {
        try {
            int number = Integer.parseInt(value);
            return number > 0 ? number : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate[] period(ApiServer.Call call) throws ApiServer.Refusal {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(call.param(":start_date"));
            end = LocalDate.parse(call.param(":end_date"));
        } catch (RuntimeException e) {
            throw new ApiServer.Refusal(400, "Período inválido.", null);
        }
        if (!end.isAfter(start)) {
            throw new ApiServer.Refusal(400, "A data de saída deve ser posterior à data de entrada.", null);
        }
        if (ChronoUnit.DAYS.between(start, end) > MAX_NIGHTS) {
            throw new ApiServer.Refusal(400, "O período deve ter no máximo 30 diárias.", null);
        }
        return new LocalDate[]{start, end};
    }

    /** The adults of the call's "guests"; refuses none. */
    static int adults(ApiServer.Call call) throws ApiServer.Refusal {
        Integer adults = positive(call.query.get("guests"));
        if (adults == null) {
            throw new ApiServer.Refusal(400, "Informe ao menos um adulto.", null);
        }
        return adults;
    }

    static Guests guests(ApiServer.Call call) throws ApiServer.Refusal {
        Guests guests = new Guests();
        guests.adults = adults(call);
        for (String age : queryAll(call, "child_guests_ages[]")) {
            try {
                guests.ages.add(Integer.parseInt(age));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refusal(400, "Idade de criança inválida.", null);
            }
        }
        int children = call.query.get("child_guests") == null ? 0 : Integer.parseInt(call.query.get("child_guests"));
        if (children != guests.ages.size()) {
            throw new ApiServer.Refusal(400, "Informe a idade de todas as crianças.", null);
        }
        for (int age : guests.ages) {
            if (age < 0 || age > 17) {
                throw new ApiServer.Refusal(400, "Idade de criança inválida.", null);
            }
        }
        return guests;
    }

    /** The member the call's token belongs to, or null for the pre-login token. */
    static String memberOrNull(ApiServer server, ApiServer.Call call) {
        String token = ApiServer.bearer(call);
        return token == null ? null : server.sessions.get(token);
    }

    static String imageUrl(ApiServer server, ApiServer.Call call, String name) {
        String host = call.headers.getFirst("Host");
        return (host != null ? "http://" + host : server.baseUrl()) + "/images/" + name;
    }

    static JsonObject images(ApiServer server, ApiServer.Call call, JsonObject images) {
        JsonObject answer = images.deepCopy();
        for (String group : answer.keySet()) {
            for (JsonElement image : answer.getAsJsonArray(group)) {
                JsonObject object = image.getAsJsonObject();
                object.addProperty("url", imageUrl(server, call, object.get("url").getAsString()));
            }
        }
        return answer;
    }

    static JsonObject hotel(ApiServer server, int id) {
        for (JsonElement e : server.db.getAsJsonArray("hotels")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject destination(ApiServer server, int id) {
        for (JsonElement e : server.db.getAsJsonArray("destinations")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean fits(JsonObject hotel, Guests guests) {
        for (JsonElement c : hotel.getAsJsonArray("classes")) {
            if (guests.total() <= c.getAsJsonObject().get("max_guests").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** The class's rooms free on every night of the period. */
    static JsonArray freeRooms(ApiServer server, JsonObject hotel, JsonObject cls, LocalDate start, LocalDate end) {
        JsonArray free = new JsonArray();
        for (LocalDate night = start; night.isBefore(end); night = night.plusDays(1)) {
            for (JsonElement day : cls.getAsJsonArray("blocked_days")) {
                if (night.format(DateTimeFormatter.ofPattern("MM-dd")).equals(day.getAsString())) {
                    return free;
                }
            }
        }
        for (JsonElement r : cls.getAsJsonArray("rooms")) {
            boolean taken = false;
            for (JsonElement o : server.db.getAsJsonArray("occupancy")) {
                JsonObject held = o.getAsJsonObject();
                taken |= held.get("hotel_id").getAsInt() == hotel.get("id").getAsInt()
                        && held.get("class_id").getAsString().equals(cls.get("id").getAsString())
                        && held.get("room_id").getAsInt() == r.getAsJsonObject().get("id").getAsInt()
                        && LocalDate.parse(held.get("start_date").getAsString()).isBefore(end)
                        && LocalDate.parse(held.get("end_date").getAsString()).isAfter(start);
            }
            if (!taken) {
                free.add(r.deepCopy());
            }
        }
        return free;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The price of the class for the period and guests, night by night. */
    static JsonObject price(JsonObject cls, LocalDate start, LocalDate end, Guests guests) {
        double extra = cls.get("extra_adult_price").getAsDouble();
        double total = 0;
        JsonArray daily = new JsonArray();
        for (LocalDate night = start; night.isBefore(end); night = night.plusDays(1)) {
            boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
            double value = cls.get(weekend ? "weekend_price" : "daily_price").getAsDouble() + Math.max(0, guests.adults - 2) * extra;
            for (int age : guests.ages) {
                value += age >= 12 ? extra : age >= 6 ? cls.get("child_price").getAsDouble() : 0;
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", night.toString());
            day.addProperty("price", round(value));
            day.add("benefits", new JsonArray());
            daily.add(day);
            total += value;
        }
        JsonObject price = new JsonObject();
        price.addProperty("total", round(total));
        price.add("daily", daily);
        price.addProperty("guests", guests.adults);
        price.addProperty("biggest_pax_retaining_price", guests.adults);
        price.addProperty("start_date", start.toString());
        price.addProperty("end_date", end.toString());
        price.addProperty("max_allowed_installments", Math.max(1, Math.min(10, (int) (total / 150))));
        JsonObject points = new JsonObject();
        points.addProperty("total", Math.floor(total / 10));
        points.addProperty("points", Math.floor(total / 10));
        points.addProperty("type", "ganhe");
        price.add("bonifications", points);
        return price;
    }

    /** The classes of the hotel that fit the guests and have a free room on the period, priced. */
    static List<JsonObject> offer(ApiServer server, ApiServer.Call call, JsonObject hotel, LocalDate start, LocalDate end, Guests guests, String classId) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement c : hotel.getAsJsonArray("classes")) {
            JsonObject cls = c.getAsJsonObject();
            if (guests.total() > cls.get("max_guests").getAsInt() || (classId != null && !classId.equals(cls.get("id").getAsString()))) {
                continue;
            }
            JsonArray rooms = freeRooms(server, hotel, cls, start, end);
            if (rooms.size() == 0) {
                continue;
            }
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"id", "name", "max_guests", "category", "accomodations", "features", "description"}) {
                answer.add(key, cls.get(key));
            }
            answer.add("rooms", rooms);
            answer.add("images", images(server, call, cls.getAsJsonObject("images")));
            JsonArray prices = new JsonArray();
            prices.add(price(cls, start, end, guests));
            answer.add("price", prices);
            classes.add(answer);
        }
        classes.sort((a, b) -> Double.compare(total(a), total(b)));
        return classes;
    }

    static double total(JsonObject cls) {
        return cls.getAsJsonArray("price").get(0).getAsJsonObject().get("total").getAsDouble();
    }

    /** The hotel as a search answers it, for the period found and with the classes offered. */
    static JsonObject answer(ApiServer server, ApiServer.Call call, JsonObject hotel, LocalDate start, LocalDate end,
                             Guests guests, List<JsonObject> classes, String vacancyType, boolean exact) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "description", "rating", "rating_description", "hosting", "address",
                "features", "contract", "is_candeias_hotel", "checkin_online"}) {
            answer.add(key, hotel.get(key));
        }
        answer.add("images", images(server, call, hotel.getAsJsonObject("images")));
        if (!hotel.get("is_candeias_hotel").getAsBoolean()) {
            answer.addProperty("token", "oferta-" + hotel.get("id").getAsInt() + "-" + start + "-" + end + "-" + guests.adults + "-" + guests.ages.size());
        }
        long nights = ChronoUnit.DAYS.between(start, end);
        answer.addProperty("guests", guests.adults);
        answer.addProperty("child_guests", guests.ages.size());
        answer.addProperty("total_guests", guests.total());
        answer.addProperty("vacancy_type", vacancyType);
        answer.addProperty("start_date", start.toString());
        answer.addProperty("end_date", end.toString());
        answer.addProperty("number_of_nights", nights);
        answer.addProperty("search_result_exact_period", exact);
        if (!classes.isEmpty()) {
            double lowest = total(classes.get(0));
            answer.addProperty("lowest_price", lowest);
            answer.addProperty("lowest_daily_price", round(lowest / nights));
            answer.addProperty("lowest_daily_price_per_guest", round(lowest / nights / guests.total()));
            answer.addProperty("biggest_pax_retaining_price", guests.adults);
        }
        return answer;
    }

    /** The hotel's offer on the period asked, or on the nearest later period of the same length. */
    static JsonObject search(ApiServer server, ApiServer.Call call, JsonObject hotel, LocalDate start, LocalDate end,
                             Guests guests, String classId, boolean withClasses) {
        for (int shift = 0; shift <= NEXT_PERIOD_DAYS; shift++) {
            List<JsonObject> classes = offer(server, call, hotel, start.plusDays(shift), end.plusDays(shift), guests, classId);
            if (!classes.isEmpty()) {
                JsonObject answer = answer(server, call, hotel, start.plusDays(shift), end.plusDays(shift), guests, classes,
                        shift == 0 ? "available" : "next available", shift == 0);
                if (withClasses) {
                    JsonArray list = new JsonArray();
                    classes.forEach(list::add);
                    answer.add("classes", list);
                }
                return answer;
            }
        }
        JsonObject answer = answer(server, call, hotel, start, end, guests, new ArrayList<>(), "unavailable", true);
        if (withClasses) {
            answer.add("classes", new JsonArray());
        }
        return answer;
    }

    /** The member's favourite search that matches the one given, or null. */
    static JsonObject favorite(ApiServer server, String userId, String start, String end, Guests guests,
                               Integer destinationId, Integer hotelId, String term) {
        if (userId == null) {
            return null;
        }
        for (JsonElement e : server.db.getAsJsonArray("favorite_searches")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("usuario_id").getAsString().equals(userId) && f.get("start_date").getAsString().equals(start)
                    && f.get("end_date").getAsString().equals(end) && f.get("guests").getAsInt() == guests.adults
                    && optInt(f, "child_guests", 0) == guests.ages.size()
                    && (hotelId != null ? Objects.equals(positive(String.valueOf(optInt(f, "hotel_id", 0))), hotelId)
                    : Objects.equals(positive(String.valueOf(optInt(f, "destination_id", 0))), destinationId)
                    && (destinationId != null || norm(f.get("destination").getAsString()).equals(term)))) {
                JsonObject answer = new JsonObject();
                answer.add("id", f.get("id"));
                answer.add("status", f.get("status"));
                return answer;
            }
        }
        return null;
    }

    static int optInt(JsonObject object, String key, int otherwise) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : otherwise;
    }

    /** GET_HOTEL_AUTOCOMPLETE: the destinations and hotels whose names hold the text typed. */
    private static ApiServer.Reply autocomplete(ApiServer server, ApiServer.Call call) {
        String term = norm(call.query.get("search"));
        JsonArray data = new JsonArray();
        if (term.length() >= 2) {
            for (JsonElement e : server.db.getAsJsonArray("destinations")) {
                JsonObject d = e.getAsJsonObject();
                if (norm(d.get("name").getAsString()).contains(term)) {
                    JsonObject entry = new JsonObject();
                    entry.add("id", d.get("id"));
                    entry.addProperty("value", d.get("name").getAsString() + ", " + d.get("state_code").getAsString());
                    data.add(entry);
                }
            }
            for (JsonElement e : server.db.getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject();
                if (norm(h.get("name").getAsString()).contains(term)) {
                    JsonObject entry = new JsonObject();
                    entry.add("hotel_id", h.get("id"));
                    entry.add("value", h.get("name"));
                    data.add(entry);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return ApiServer.json(200, answer);
    }

    /**
     * GET_HOTELS_VACANCIES: the hotels of the hotel (id), destination (destination_id) or text
     * (search) asked that have a class for the guests, split by whether they have room on the
     * period, on a later one, or not at all. A search that names one hotel with room is answered
     * as a specific search, which the app follows with the hotel's classes.
     */
    private static ApiServer.Reply vacancies(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        LocalDate[] period = period(call);
        Guests guests = guests(call);
        Integer hotelId = positive(call.query.get("id"));
        Integer destinationId = positive(call.query.get("destination_id"));
        String term = norm(call.query.get("search"));
        boolean named = hotelId != null;
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("hotels")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject d = destination(server, h.get("destination_id").getAsInt());
            boolean match;
            if (hotelId != null) {
                match = h.get("id").getAsInt() == hotelId;
            } else if (destinationId != null) {
                match = d.get("id").getAsInt() == destinationId;
            } else {
                match = !term.isEmpty() && (norm(h.get("name").getAsString()).contains(term)
                        || norm(h.getAsJsonObject("address").get("city").getAsString()).contains(term)
                        || norm(d.get("name").getAsString()).contains(term)
                        || term.equals(norm(d.get("name").getAsString() + ", " + d.get("state_code").getAsString())));
                named |= term.equals(norm(h.get("name").getAsString()));
            }
            if (match && fits(h, guests)) {
                matched.add(h);
            }
        }
        JsonArray available = new JsonArray();
        JsonArray next = new JsonArray();
        JsonArray unavailable = new JsonArray();
        Set<Integer> featureIds = new HashSet<>();
        JsonArray features = new JsonArray();
        boolean map = false;
        for (JsonObject h : matched) {
            JsonObject found = search(server, call, h, period[0], period[1], guests, null, false);
            String type = found.get("vacancy_type").getAsString();
            (type.equals("available") ? available : type.equals("next available") ? next : unavailable).add(found);
            for (JsonElement f : h.getAsJsonArray("features")) {
                if (featureIds.add(f.getAsJsonObject().get("id").getAsInt())) {
                    features.add(f);
                }
            }
            map |= h.get("address").isJsonObject() && h.getAsJsonObject("address").has("latitude");
        }
        List<JsonElement> sorted = new ArrayList<>();
        available.forEach(sorted::add);
        sorted.sort((a, b) -> Double.compare(a.getAsJsonObject().get("lowest_price").getAsDouble(), b.getAsJsonObject().get("lowest_price").getAsDouble()));
        available = new JsonArray();
        sorted.forEach(available::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("total_available", available.size());
        answer.addProperty("total_next_available", next.size());
        answer.addProperty("total_unavailable_hotels", unavailable.size());
        answer.addProperty("total_queue_available", 0);
        answer.add("available_hotels", available);
        answer.add("next_available_hotels", next);
        answer.add("unavailable_hotels", unavailable);
        answer.add("queue_hotels", new JsonArray());
        answer.addProperty("lat_lng_zoom", hotelId != null || destinationId != null ? 10 : 5);
        answer.add("all_features", features);
        answer.addProperty("show_map", map);
        answer.addProperty("show_features_filter", features.size() > 0);
        answer.addProperty("display_partner_hotels_button", false);
        answer.addProperty("pesquisa_hotel_especifico", named && matched.size() == 1 && available.size() == 1);
        answer.add("favorite_searches", favorite(server, memberOrNull(server, call), period[0].toString(), period[1].toString(),
                guests, destinationId, hotelId, term));
        return ApiServer.json(200, answer);
    }

    /**
     * GET_HOTELS_CLASSES_VACANCIES: the hotel with its classes that fit the guests and have room on
     * the period (or, with check_next_availability, on the nearest later one), priced night by night.
     */
    private static ApiServer.Reply classes(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        LocalDate[] period = period(call);
        Guests guests = guests(call);
        Integer id = positive(call.param(":hotel_id"));
        JsonObject h = id == null ? null : hotel(server, id);
        if (h == null) {
            throw new ApiServer.Refusal(404, "Hotel não encontrado.", null);
        }
        JsonObject answer;
        if ("true".equals(call.query.get("check_next_availability"))) {
            answer = search(server, call, h, period[0], period[1], guests, call.query.get("class_id"), true);
        } else {
            List<JsonObject> classes = offer(server, call, h, period[0], period[1], guests, call.query.get("class_id"));
            answer = answer(server, call, h, period[0], period[1], guests, classes, classes.isEmpty() ? "unavailable" : "available", true);
            JsonArray list = new JsonArray();
            classes.forEach(list::add);
            answer.add("classes", list);
        }
        answer.add("favorite_searches", favorite(server, memberOrNull(server, call), period[0].toString(), period[1].toString(),
                guests, null, id, null));
        return ApiServer.json(200, answer);
    }

    /** GET_DESTINATIONS: the club's destinations. */
    private static ApiServer.Reply destinations(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("destinations")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("featured_image", imageUrl(server, call, d.get("featured_image").getAsString()));
            answer.add(d);
        }
        return ApiServer.json(200, answer);
    }

    /** GET_DESTINATIONS_HOTELS: the club's own hotels in the destination. */
    private static ApiServer.Reply destinationHotels(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        Integer id = positive(call.param(":id"));
        if (id == null || destination(server, id) == null) {
            throw new ApiServer.Refusal(404, "Destino não encontrado.", null);
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("hotels")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("destination_id").getAsInt() == id && h.get("is_candeias_hotel").getAsBoolean()) {
                JsonObject item = new JsonObject();
                item.add("name", h.get("name"));
                item.addProperty("featured_image", imageUrl(server, call,
                        h.getAsJsonObject("images").getAsJsonArray("featured").get(0).getAsJsonObject().get("url").getAsString()));
                answer.add(item);
            }
        }
        return ApiServer.json(200, answer);
    }

    static JsonObject favoriteAnswer(JsonObject favorite) {
        JsonObject answer = favorite.deepCopy();
        answer.remove("usuario_id");
        answer.remove("status");
        return answer;
    }

    /** GET_LOGIN_CREDENTIALS_FAVORITE_SEARCHES: the member's active favourite searches. */
    private static ApiServer.Reply favorites(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":usuario_id"));
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("favorite_searches")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("usuario_id").getAsString().equals(userId) && f.get("status").getAsString().equals("ativo")) {
                answer.add(favoriteAnswer(f));
            }
        }
        return ApiServer.json(200, answer);
    }

    /** POST_FAVORITE_SEARCHES: saves the member's search as an active favourite. */
    private static ApiServer.Reply saveFavorite(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        JsonObject body = call.body == null ? new JsonObject() : call.body.getAsJsonObject();
        if (body.has("credential_id") && !body.get("credential_id").getAsString().equals(userId)) {
            throw new ApiServer.Refusal(403, "Acesso não permitido para este usuário.", null);
        }
        for (String key : new String[]{"destination", "start_date", "end_date", "guests"}) {
            if (!body.has(key) || body.get(key).isJsonNull()) {
                throw new ApiServer.Refusal(400, "Dados da pesquisa incompletos.", null);
            }
        }
        int id = 9001;
        for (JsonElement e : server.db.getAsJsonArray("favorite_searches")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("id", id);
        favorite.addProperty("usuario_id", Integer.parseInt(userId));
        favorite.addProperty("status", "ativo");
        for (String key : new String[]{"destination", "destination_id", "hotel_id", "start_date", "end_date", "guests", "child_guests", "child_guests_ages"}) {
            if (body.has(key)) {
                favorite.add(key, body.get(key));
            }
        }
        server.db.getAsJsonArray("favorite_searches").add(favorite);
        return ApiServer.json(201, favoriteAnswer(favorite));
    }

    /** PUT_FAVORITE_SEARCHES: turns a favourite search on ("ativo") or off ("inativo"). */
    private static ApiServer.Reply updateFavorite(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireToken(call);
        String status = call.body == null || !call.body.getAsJsonObject().has("status") ? null : call.body.getAsJsonObject().get("status").getAsString();
        if (!"ativo".equals(status) && !"inativo".equals(status)) {
            throw new ApiServer.Refusal(400, "Situação inválida.", null);
        }
        for (JsonElement e : server.db.getAsJsonArray("favorite_searches")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("id").getAsString().equals(call.param(":favorite_id"))) {
                f.addProperty("status", status);
                JsonObject answer = new JsonObject();
                answer.add("id", f.get("id"));
                answer.addProperty("status", status);
                return ApiServer.json(200, answer);
            }
        }
        throw new ApiServer.Refusal(404, "Pesquisa favorita não encontrada.", null);
    }

    /** POST_PENDENCIES_LINK: records that the member opened the pendencies link of a membership of theirs. */
    private static ApiServer.Reply pendenciesLink(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        String customerId = null;
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                customerId = e.getAsJsonObject().get("customer_id").getAsString();
            }
        }
        for (JsonElement e : server.db.getAsJsonArray("memberships")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(call.param(":membership_id")) && m.getAsJsonObject("member").get("id").getAsString().equals(customerId)) {
                JsonObject link = new JsonObject();
                link.add("membership_id", m.get("id"));
                link.addProperty("usuario_id", Integer.parseInt(userId));
                link.addProperty("device", call.body == null || !call.body.getAsJsonObject().has("device") ? null : call.body.getAsJsonObject().get("device").getAsString());
                link.addProperty("opened_at", LocalDateTime.now().withNano(0).toString());
                server.db.getAsJsonArray("pendencies_links").add(link);
                return ApiServer.json(201, link);
            }
        }
        throw new ApiServer.Refusal(404, "Título não encontrado.", null);
    }
}
