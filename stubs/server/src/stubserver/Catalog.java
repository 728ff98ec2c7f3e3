package stubserver;

/** The club's public data: countries and contact information, read from the seed. */
class Catalog {

    static void register(ApiServer server) {
        server.route("GET", "/api/countries", call -> {
            server.requireToken(call);
            return ApiServer.json(200, server.db.get("countries"));
        });
        server.route("GET", "/api/contact-information", call -> {
            server.requireToken(call);
            return ApiServer.json(200, server.db.get("contact_information"));
        });
    }
}
