/*
 * Serves checkout routes of a stub server by reading and changing the JSON held in server.db, so
 * every handler works on the same checkouts, bookings, consumptions and instalment plans. Handlers
 * find the member's checkout through checkout(), or through open() when it must still be
 * "iniciado"; openFor() reuses or creates one when items are added. Each change to items or
 * payments is followed by price(), which recomputes the totals, balance and "paid" flag that the
 * later steps read. The expected order is adding items, asking for options, paying, then closing.
 * Closing sets the checkout to "pendente" or calls confirm(), which marks each referenced booking,
 * instalment or consumption as paid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * Paying a checkout: its items, the payment options for an amount, card and Pix payments and the
 * closure. No money moves here: a card payment is refused as not approved and a Pix stays
 * unconfirmed, unless the state holds "approve_cards": true or the checkout's id in "paid_pix"
 * (set by tests only). Rules and limits come from the seed's "payment_settings".
 */
class Payments {

    static void register(ApiServer server) {
        server.route("POST", "/api/checkouts", call -> create(server, call));
        server.route("GET", "/api/checkouts/:checkout_id", call -> get(server, call));
        server.route("DELETE", "/api/checkouts/:checkout_id", call -> cancel(server, call));
        server.route("POST", "/api/checkouts/:checkout_id/bookings/:booking_id", call -> addBooking(server, call));
        server.route("DELETE", "/api/checkouts/:id/items/:item_id", call -> removeItem(server, call));
        server.route("GET", "/api/checkouts/:checkout_id/options", call -> options(server, call));
        server.route("POST", "/api/card-brand", call -> cardBrand(server, call));
        server.route("POST", "/api/checkouts/:checkout_id/payments", call -> pay(server, call));
        server.route("DELETE", "/api/checkouts/:checkout_id/payments/:payment_id", call -> removePayment(server, call));
        server.route("POST", "/api/checkouts/:checkout_id/closure", call -> close(server, call));
        server.route("POST", "/api/checkouts/:checkout_id/pix-email", call -> pixEmail(server, call));
        server.route("GET", "/api/login-credentials/:usuario_id/consumption", call -> consumption(server, call));
        server.route("POST", "/api/consumption/checkout-items", call -> addConsumption(server, call));
        server.route("GET", "/api/memberships/:membership_id/current-plan", call -> currentPlan(server, call));
        server.route("POST", "/api/memberships/:membership_id/installments", call -> addInstallments(server, call));
    }

    static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject settings(ApiServer server) {
        return server.db.getAsJsonObject("payment_settings");
    }

    /** Recomputes a checkout's totals from its items and payments. */
    static void price(JsonObject checkout) {
        double items = 0;
        for (JsonElement e : checkout.getAsJsonArray("itens")) {
            items += e.getAsJsonObject().get("price").getAsDouble() + e.getAsJsonObject().get("price_increase").getAsDouble();
        }
        double paid = 0;
        for (JsonElement e : checkout.getAsJsonArray("payment_group")) {
            paid += e.getAsJsonObject().get("amount").getAsDouble();
        }
        double price = cents(items - checkout.get("full_price_deduction").getAsDouble());
        checkout.addProperty("full_price_itens", cents(items));
        checkout.addProperty("price", price);
        checkout.addProperty("payed_amount", cents(paid));
        checkout.addProperty("balance", cents(Math.max(0, price - paid)));
        checkout.addProperty("paid", checkout.getAsJsonArray("itens").size() > 0 && Math.abs(price - paid) < 0.005);
        JsonArray itens = checkout.getAsJsonArray("itens");
        checkout.addProperty("feedback_screen_app", itens.size() > 0
                && itens.get(0).getAsJsonObject().get("type").getAsString().equals("reserva") ? "voucher" : "generico");
    }

    /** The member's checkout of that id; refuses another member's or an unknown one. */
    static JsonObject checkout(ApiServer server, ApiServer.Call call, String id) throws ApiServer.Refusal {
        String userId = server.requireMember(call);
        for (JsonElement e : server.db.getAsJsonArray("checkouts")) {
            JsonObject checkout = e.getAsJsonObject();
            if (checkout.get("id").getAsString().equals(id) && checkout.get("portal_id").getAsString().equals(userId)) {
                return checkout;
            }
        }
        throw new ApiServer.Refusal(404, "Checkout não encontrado.", null);
    }

    private static JsonObject open(ApiServer server, ApiServer.Call call, String id) throws ApiServer.Refusal {
        JsonObject checkout = checkout(server, call, id);
        if (!checkout.get("status").getAsString().equals("iniciado")) {
            throw new ApiServer.Refusal(409, "Este checkout já foi encerrado.", "index");
        }
        return checkout;
    }

    /** The member's open checkout of this app, created when there is none. */
    static JsonObject openFor(ApiServer server, String userId, String owner) {
        JsonArray checkouts = server.db.getAsJsonArray("checkouts");
        int next = 7001;
        for (JsonElement e : checkouts) {
            JsonObject checkout = e.getAsJsonObject();
            if (checkout.get("portal_id").getAsString().equals(userId) && checkout.get("owner").getAsString().equals(owner)
                    && checkout.get("status").getAsString().equals("iniciado")) {
                return checkout;
            }
            next = Math.max(next, checkout.get("id").getAsInt() + 1);
        }
        JsonObject checkout = new JsonObject();
        checkout.addProperty("id", next);
        checkout.addProperty("portal_id", Integer.parseInt(userId));
        checkout.addProperty("owner", owner);
        checkout.addProperty("status", "iniciado");
        checkout.addProperty("full_price_deduction", 0.0);
        checkout.add("itens", new JsonArray());
        checkout.add("payment_group", new JsonArray());
        JsonObject threeDs = new JsonObject();
        threeDs.addProperty("status", false);
        threeDs.add("url_redirect", JsonNull.INSTANCE);
        threeDs.add("message", JsonNull.INSTANCE);
        checkout.add("three_ds", threeDs);
        checkout.add("pix_expires", JsonNull.INSTANCE);
        price(checkout);
        checkouts.add(checkout);
        return checkout;
    }

    static JsonObject addItem(JsonObject checkout, String type, String typeDisplay, String reference, String description, double price) {
        int next = 1;
        for (JsonElement e : checkout.getAsJsonArray("itens")) {
            next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", next);
        item.add("checkout_id", checkout.get("id"));
        item.addProperty("reference", reference);
        item.addProperty("description", description);
        item.addProperty("price", cents(price));
        item.addProperty("price_increase", 0.0);
        item.addProperty("type", type);
        item.addProperty("type_display", typeDisplay);
        checkout.getAsJsonArray("itens").add(item);
        price(checkout);
        return item;
    }

    /** POST_CHECKOUT: the member's open checkout, reused or created. */
    private static ApiServer.Reply create(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject body = call.body.getAsJsonObject();
        String userId = server.requireSelf(call, body.get("portal_id").getAsString());
        return ApiServer.json(200, Checkouts.answer(openFor(server, userId, call.query.getOrDefault("owner", "candeias.android"))));
    }

    /**
     * GET_CHECKOUT_ID: any checkout of the member; a closed one awaiting its Pix turns "confirmado"
     * once that Pix is paid.
     */
    private static ApiServer.Reply get(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = checkout(server, call, call.param(":checkout_id"));
        if (checkout.get("status").getAsString().equals("pendente") && pixPaid(server, checkout)) {
            confirm(server, checkout);
        }
        return ApiServer.json(200, Checkouts.answer(checkout));
    }

    static boolean pixPaid(ApiServer server, JsonObject checkout) {
        return server.db.has("paid_pix") && server.db.getAsJsonArray("paid_pix").contains(checkout.get("id"));
    }

    /** DELETE_CHECKOUT: cancels the open checkout, its items and payments. */
    private static ApiServer.Reply cancel(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        checkout.addProperty("status", "cancelado");
        return ApiServer.json(200, Checkouts.answer(checkout));
    }

    /** POST_BOOKING_CHECKOUT: adds the member's unpaid booking, priced at its balance. */
    private static ApiServer.Reply addBooking(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        String bookingId = call.param(":booking_id");
        JsonObject booking = null;
        if (server.db.has("bookings")) {
            for (JsonElement e : server.db.getAsJsonArray("bookings")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(bookingId)
                        && e.getAsJsonObject().get("user_id").getAsString().equals(checkout.get("portal_id").getAsString())) {
                    booking = e.getAsJsonObject();
                }
            }
        }
        if (booking == null) {
            throw new ApiServer.Refusal(404, "Reserva não encontrada.", null);
        }
        for (JsonElement e : checkout.getAsJsonArray("itens")) {
            if (e.getAsJsonObject().get("reference").getAsString().equals(bookingId)) {
                throw new ApiServer.Refusal(409, "Esta reserva já está no carrinho.", null);
            }
        }
        double balance = booking.getAsJsonObject("payment").get("balance").getAsDouble();
        if (balance < 0 || !booking.get("status").getAsString().equals("bloqueada")
                || !booking.getAsJsonObject("payment").get("invoice_id").isJsonNull()) {
            throw new ApiServer.Refusal(400, "Esta reserva não tem valor a pagar.", null);
        }
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return ApiServer.json(200, addItem(checkout, "reserva", "reserva", bookingId, "Reserva " + bookingId + " · "
                + booking.getAsJsonObject("hotel").get("name").getAsString() + " · "
                + LocalDate.parse(booking.get("start_date").getAsString()).format(shown) + " a "
                + LocalDate.parse(booking.get("end_date").getAsString()).format(shown), balance));
    }

    /** DELETE_CHECKOUT_ITEM. */
    private static ApiServer.Reply removeItem(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":id"));
        JsonArray itens = checkout.getAsJsonArray("itens");
        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).getAsJsonObject().get("id").getAsString().equals(call.param(":item_id"))) {
                itens.remove(i);
                price(checkout);
                return ApiServer.json(200, Checkouts.answer(checkout));
            }
        }
        throw new ApiServer.Refusal(404, "Item não encontrado no carrinho.", null);
    }

    private static double amount(String text) throws ApiServer.Refusal {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw new ApiServer.Refusal(400, "Valor inválido.", null);
        }
    }

    /** Refuses an amount that is not positive or above what the checkout still has to pay. */
    private static void checkAmount(JsonObject checkout, double amount) throws ApiServer.Refusal {
        if (amount <= 0) {
            throw new ApiServer.Refusal(400, "Informe um valor maior que zero.", null);
        }
        if (amount - checkout.get("balance").getAsDouble() > 0.005) {
            throw new ApiServer.Refusal(400, "O valor informado é maior que o saldo a pagar.", null);
        }
    }

    /** The card instalments allowed for an amount: each at least the minimum instalment. */
    private static JsonArray installments(ApiServer server, double amount) {
        JsonArray installments = new JsonArray();
        JsonObject settings = settings(server);
        for (int n = 1; n <= settings.get("max_installments").getAsInt(); n++) {
            if (n > 1 && amount / n < settings.get("min_installment").getAsDouble()) {
                break;
            }
            JsonObject installment = new JsonObject();
            installment.addProperty("installments", n);
            installment.addProperty("amount", cents(amount / n));
            installments.add(installment);
        }
        return installments;
    }

    /**
     * GET_CHECKOUT_OPTIONS: the ways to pay the amount (card first, as the card screen reads it).
     * Payments above the price left by removed items
     * must be removed first ("remove_payments").
     */
    private static ApiServer.Reply options(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        if (checkout.get("payed_amount").getAsDouble() - checkout.get("price").getAsDouble() > 0.005) {
            throw new ApiServer.Refusal(409, "Os pagamentos já lançados passam do total do carrinho. Remova-os para continuar.", "remove_payments");
        }
        double amount = amount(call.query.get("amount"));
        checkAmount(checkout, amount);
        JsonObject answer = new JsonObject();
        answer.addProperty("balance", cents(amount));
        JsonArray options = new JsonArray();
        for (JsonElement e : settings(server).getAsJsonArray("methods")) {
            JsonObject method = e.getAsJsonObject();
            String type = method.get("type").getAsString();
            JsonObject option = new JsonObject();
            option.add("id", method.get("id"));
            option.add("type", method.get("type"));
            option.add("name", method.get("name"));
            JsonObject threeDs = new JsonObject();
            threeDs.addProperty("status", type.equals("portal"));
            threeDs.add("url_redirect", type.equals("portal") ? settings(server).get("portal_url") : JsonNull.INSTANCE);
            threeDs.add("message", JsonNull.INSTANCE);
            option.add("three_ds", threeDs);
            if (type.equals("cartao_credito")) {
                option.add("brands", settings(server).get("brands"));
                option.add("installments", installments(server, amount));
            }
            options.add(option);
        }
        answer.add("options", options);
        return ApiServer.json(200, answer);
    }

    /** The accepted brand whose number prefixes the card's digits, or null. */
    private static JsonObject brand(ApiServer server, String card) {
        String digits = card == null ? "" : card.replaceAll("\\D", "");
        if (digits.length() < 6) {
            return null;
        }
        for (JsonElement e : settings(server).getAsJsonArray("brands")) {
            for (JsonElement prefix : e.getAsJsonObject().getAsJsonArray("prefixes")) {
                if (digits.startsWith(prefix.getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** POST_CARD_BRAND: the brand of the card's digits; 404 when no accepted brand matches. */
    private static ApiServer.Reply cardBrand(ApiServer server, ApiServer.Call call) throws Exception {
        server.requireMember(call);
        JsonObject brand = brand(server, call.body.getAsJsonObject().get("card").getAsString());
        if (brand == null) {
            throw new ApiServer.Refusal(404, "Bandeira não reconhecida.", null);
        }
        JsonObject answer = new JsonObject();
        answer.add("type", brand.get("name"));
        answer.add("nice_type", brand.get("nice_name"));
        return ApiServer.json(200, answer);
    }

    /**
     * POST_PAYMENT_CHECKOUT: a card payment of part or all of the balance, or a Pix of the whole
     * price. A card payment counts only once approved; a Pix counts at once and awaits payment.
     */
    private static ApiServer.Reply pay(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        JsonObject body = call.body.getAsJsonObject();
        double amount = body.get("amount").getAsDouble();
        checkAmount(checkout, amount);
        String currency = body.get("payment_type_currency").getAsString();
        JsonArray payments = checkout.getAsJsonArray("payment_group");
        JsonObject payment = new JsonObject();
        int next = 1;
        for (JsonElement e : payments) {
            next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        payment.addProperty("id", next);
        payment.addProperty("amount", cents(amount));
        if (currency.equals("pix")) {
            payment.addProperty("installments", 1);
            payment.add("unicode", JsonNull.INSTANCE);
            JsonObject qrCode = new JsonObject();
            String emv = "00020126" + String.format("%08d", checkout.get("id").getAsInt()) + "5204000053039865406"
                    + String.format(java.util.Locale.ROOT, "%.2f", amount) + "5802BR6304";
            qrCode.addProperty("emv", emv);
            qrCode.addProperty("imagem_base64", Base64.getEncoder().encodeToString(QrCode.png(emv)));
            JsonObject transaction = new JsonObject();
            transaction.add("qr_code", qrCode);
            payment.add("transaction", transaction);
            checkout.addProperty("pix_expires", LocalDateTime.now().plusMinutes(settings(server).get("pix_minutes").getAsInt())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        } else if (currency.equals("cartao_credito")) {
            JsonObject card = body.getAsJsonObject("credit_card");
            JsonObject brand = brand(server, card.get("number").getAsString());
            if (brand == null) {
                throw new ApiServer.Refusal(400, "Bandeira do cartão não aceita.", null);
            }
            boolean allowed = false;
            for (JsonElement e : installments(server, amount)) {
                allowed |= body.has("installments") && !body.get("installments").isJsonNull()
                        && e.getAsJsonObject().get("installments").getAsInt() == body.get("installments").getAsInt();
            }
            if (!allowed) {
                throw new ApiServer.Refusal(400, "Parcelamento não disponível para este valor.", null);
            }
            if (!server.db.has("approve_cards") || !server.db.get("approve_cards").getAsBoolean()) {
                throw new ApiServer.Refusal(402, "Pagamento não aprovado pela operadora do cartão.", null);
            }
            String digits = card.get("number").getAsString().replaceAll("\\D", "");
            payment.add("installments", body.get("installments"));
            payment.add("unicode", brand.get("unicode"));
            JsonObject creditCard = new JsonObject();
            creditCard.add("holder", card.get("holder"));
            creditCard.addProperty("verifier", Integer.parseInt(digits.substring(digits.length() - 4)));
            payment.add("credit_card", creditCard);
        } else {
            throw new ApiServer.Refusal(400, "Forma de pagamento indisponível.", null);
        }
        payments.add(payment);
        price(checkout);
        return ApiServer.json(201, new JsonObject());
    }

    /** DELETE_CHECKOUTS_PAYMENT. */
    private static ApiServer.Reply removePayment(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        JsonArray payments = checkout.getAsJsonArray("payment_group");
        for (int i = 0; i < payments.size(); i++) {
            if (payments.get(i).getAsJsonObject().get("id").getAsString().equals(call.param(":payment_id"))) {
                payments.remove(i);
                if (payments.size() == 0) {
                    checkout.add("pix_expires", JsonNull.INSTANCE);
                }
                price(checkout);
                return ApiServer.json(200, Checkouts.answer(checkout));
            }
        }
        throw new ApiServer.Refusal(404, "Pagamento não encontrado.", null);
    }

    /**
     * POST_CHECKOUT_CLOSURE: only a checkout whose payments cover its price closes; it is then
     * confirmed, or awaits its Pix ("pendente").
     */
    private static ApiServer.Reply close(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = open(server, call, call.param(":checkout_id"));
        if (checkout.getAsJsonArray("itens").size() == 0) {
            throw new ApiServer.Refusal(400, "O carrinho está vazio.", null);
        }
        if (!checkout.get("paid").getAsBoolean()) {
            throw new ApiServer.Refusal(400, "Ainda há saldo a pagar neste carrinho.", null);
        }
        boolean pix = checkout.get("pix_expires").isJsonNull() || pixPaid(server, checkout);
        if (pix) {
            confirm(server, checkout);
        } else {
            checkout.addProperty("status", "pendente");
        }
        return ApiServer.json(200, Checkouts.answer(checkout));
    }

    /** Confirms a checkout: what its items stand for is paid. */
    private static void confirm(ApiServer server, JsonObject checkout) {
        checkout.addProperty("status", "confirmado");
        for (JsonElement e : checkout.getAsJsonArray("itens")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("type").getAsString().equals("reserva")) {
                for (JsonElement b : server.db.getAsJsonArray("bookings")) {
                    if (b.getAsJsonObject().get("id").getAsString().equals(item.get("reference").getAsString())) {
                        b.getAsJsonObject().getAsJsonObject("payment").addProperty("balance", 0.0);
                        b.getAsJsonObject().getAsJsonObject("payment").add("invoice_id", checkout.get("id"));
                    }
                }
            }
            if (item.get("type").getAsString().equals("parcela")) {
                installment(server, item.get("reference").getAsString()).addProperty("payment_status", "pago");
            }
            if (item.get("type").getAsString().equals("consumo_pendencia")) {
                for (JsonElement c : server.db.getAsJsonArray("consumptions")) {
                    if (c.getAsJsonObject().get("id").getAsString().equals(item.get("reference").getAsString())) {
                        c.getAsJsonObject().addProperty("paid", true);
                    }
                }
            }
        }
    }

    /** POST_CHECKOUT_PIX_EMAIL: sends the Pix code to the member's e-mail (kept in "outbox"). */
    private static ApiServer.Reply pixEmail(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject checkout = checkout(server, call, call.param(":checkout_id"));
        if (checkout.get("pix_expires").isJsonNull()) {
            throw new ApiServer.Refusal(400, "Este checkout não tem Pix gerado.", null);
        }
        JsonObject mail = new JsonObject();
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(checkout.get("portal_id").getAsString())) {
                mail.add("to", e.getAsJsonObject().get("email"));
            }
        }
        mail.addProperty("subject", "Seu código Pix");
        mail.add("text", checkout.getAsJsonArray("payment_group").get(0).getAsJsonObject()
                .getAsJsonObject("transaction").getAsJsonObject("qr_code").get("emv"));
        if (!server.db.has("outbox")) {
            server.db.add("outbox", new JsonArray());
        }
        server.db.getAsJsonArray("outbox").add(mail);
        return ApiServer.json(200, new JsonObject());
    }

    /** GET_CONSUMPTION: the member's unpaid hotel consumption. */
    private static ApiServer.Reply consumption(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireSelf(call, call.param(":usuario_id"));
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("consumptions")) {
            JsonObject consumption = e.getAsJsonObject();
            if (consumption.get("usuario_id").getAsString().equals(userId) && !consumption.get("paid").getAsBoolean()
                    && !inCheckout(server, userId, consumption.get("id").getAsString())) {
                JsonObject item = consumption.deepCopy();
                item.remove("usuario_id");
                item.remove("paid");
                item.addProperty("total_value", cents(item.get("amount").getAsInt() * item.get("unitary_value").getAsDouble()));
                answer.add(item);
            }
        }
        return ApiServer.json(200, answer);
    }

    private static boolean inCheckout(ApiServer server, String userId, String consumptionId) {
        for (JsonElement e : server.db.getAsJsonArray("checkouts")) {
            JsonObject checkout = e.getAsJsonObject();
            if (checkout.get("portal_id").getAsString().equals(userId) && checkout.get("status").getAsString().equals("iniciado")) {
                for (JsonElement i : checkout.getAsJsonArray("itens")) {
                    if (i.getAsJsonObject().get("type").getAsString().equals("consumo_pendencia")
                            && i.getAsJsonObject().get("reference").getAsString().equals(consumptionId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** POST_CONSUMPTION_CHECKOUT_ITEM: adds the chosen consumption to the member's open checkout. */
    private static ApiServer.Reply addConsumption(ApiServer server, ApiServer.Call call) throws Exception {
        String userId = server.requireMember(call);
        JsonArray ids = call.body.getAsJsonObject().getAsJsonArray("consumptions");
        if (ids == null || ids.size() == 0) {
            throw new ApiServer.Refusal(400, "Selecione ao menos um consumo.", null);
        }
        JsonObject checkout = openFor(server, userId, "candeias.android");
        for (JsonElement id : ids) {
            JsonObject found = null;
            for (JsonElement e : server.db.getAsJsonArray("consumptions")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(id.getAsString()) && c.get("usuario_id").getAsString().equals(userId)
                        && !c.get("paid").getAsBoolean() && !inCheckout(server, userId, id.getAsString())) {
                    found = c;
                }
            }
            if (found == null) {
                throw new ApiServer.Refusal(404, "Consumo não encontrado ou já incluído.", null);
            }
            addItem(checkout, "consumo_pendencia", "consumo", found.get("id").getAsString(),
                    found.get("consumption_name").getAsString() + " · " + found.get("hotel_name").getAsString(),
                    found.get("amount").getAsInt() * found.get("unitary_value").getAsDouble());
        }
        return ApiServer.json(200, Checkouts.answer(checkout));
    }

    /** The payment plan of a membership of the member's. */
    private static JsonObject plan(ApiServer server, ApiServer.Call call) throws ApiServer.Refusal {
        String userId = server.requireMember(call);
        String customerId = null;
        for (JsonElement e : server.db.getAsJsonArray("login_credentials")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                customerId = e.getAsJsonObject().get("customer_id").getAsString();
            }
        }
        for (JsonElement m : server.db.getAsJsonArray("memberships")) {
            JsonObject membership = m.getAsJsonObject();
            if (membership.get("id").getAsString().equals(call.param(":membership_id"))
                    && membership.getAsJsonObject("member").get("id").getAsString().equals(customerId)) {
                for (JsonElement p : server.db.getAsJsonArray("installment_plans")) {
                    if (p.getAsJsonObject().get("membership_id").equals(membership.get("id"))) {
                        return p.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiServer.Refusal(404, "Plano de pagamento não encontrado.", null);
    }

    private static JsonObject installment(ApiServer server, String id) {
        for (JsonElement p : server.db.getAsJsonArray("installment_plans")) {
            for (JsonElement i : p.getAsJsonObject().getAsJsonArray("installments")) {
                if (i.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return i.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** GET_CURRENT_PLAN: the membership's paid and unpaid instalments (only the late ones when asked). */
    private static ApiServer.Reply currentPlan(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject plan = plan(server, call);
        boolean onlyLate = "true".equals(call.query.get("only_late"));
        JsonArray unpaid = new JsonArray();
        JsonArray paid = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("installments")) {
            JsonObject installment = e.getAsJsonObject();
            if (installment.get("payment_status").getAsString().equals("pago")) {
                JsonObject copy = installment.deepCopy();
                copy.addProperty("payable", false);
                paid.add(copy);
            } else if (!onlyLate || installment.get("late").getAsBoolean()) {
                unpaid.add(installment.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject membership = new JsonObject();
        membership.add("id", plan.get("membership_id"));
        answer.add("membership", membership);
        answer.add("unpaid_installments", unpaid);
        answer.add("paid_installments", paid);
        answer.add("collector", plan.get("collector"));
        answer.add("has_charging", plan.get("has_charging"));
        answer.addProperty("payable", unpaid.size() > 0);
        return ApiServer.json(200, answer);
    }

    /** POST_INSTALLMENTS_CHECKOUT_ITEMS: adds the chosen unpaid instalments to the member's open checkout. */
    private static ApiServer.Reply addInstallments(ApiServer server, ApiServer.Call call) throws Exception {
        JsonObject plan = plan(server, call);
        JsonObject body = call.body.getAsJsonObject();
        String userId = server.requireSelf(call, body.get("portal_id").getAsString());
        JsonArray ids = body.getAsJsonArray("installments");
        if (ids == null || ids.size() == 0) {
            throw new ApiServer.Refusal(400, "Selecione ao menos uma parcela.", null);
        }
        JsonObject checkout = openFor(server, userId, "candeias.android");
        for (JsonElement id : ids) {
            JsonObject installment = installment(server, id.getAsString());
            boolean listed = false;
            for (JsonElement i : checkout.getAsJsonArray("itens")) {
                listed |= i.getAsJsonObject().get("type").getAsString().equals("parcela")
                        && i.getAsJsonObject().get("reference").getAsString().equals(id.getAsString());
            }
            if (installment == null || !plan.getAsJsonArray("installments").contains(installment)
                    || !installment.get("payable").getAsBoolean() || installment.get("payment_status").getAsString().equals("pago")) {
                throw new ApiServer.Refusal(400, "Parcela indisponível para pagamento.", null);
            }
            if (!listed) {
                addItem(checkout, "parcela", "parcela", id.getAsString(), "Parcela " + installment.get("number_description").getAsString()
                        + " do título " + plan.get("membership_id").getAsString(), installment.get("actual_payment").getAsDouble());
            }
        }
        return ApiServer.json(200, Checkouts.answer(checkout));
    }
}
