/*
 * Starts a fresh stub ApiServer before each test and stops it after, so no state leaks between
 * tests. It then drives JsonRequest and JsonArrayRequest against that server. The first test
 * checks that object and array bodies are parsed and that the app's headers reach the server. The
 * second checks that a refused or unknown call raises HTTPException with the status code and the
 * response body.
 */
package com.valvobex.candeiasandroid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void objectAndArrayBodiesAreParsedAndHeadersSent() throws Exception {
        JSONObject contact = new JsonRequest("interface-local").get(server.baseUrl() + "/api/contact-information");
        assertEquals("(71) 3555-0104", contact.getString("telefone_reservas"));
        // The server records the last call's headers. Here the token header's value is the whole
        // "Authorization: Bearer <token>" text, not just the token.
        assertEquals("android", server.lastHeaders().getFirst("origem"));
        assertEquals("104", server.lastHeaders().getFirst("versao"));
        assertEquals("Authorization: Bearer interface-local", server.lastHeaders().getFirst("token"));

        JSONArray countries = new JsonArrayRequest("interface-local").get(server.baseUrl() + "/api/countries");
        assertEquals("Brasil", countries.getJSONObject(0).getString("name"));
    }

    @Test
    public void errorStatusRaisesHttpExceptionWithBody() throws Exception {
        try {
            // The no-argument constructor sends no token header, as the null header checked below
            // shows, so the server answers 401.
            new JsonRequest().get(server.baseUrl() + "/api/countries");
            fail("a call without a token is refused");
        } catch (HTTPException e) {
            assertEquals(401, e.getStatusCode());
            // getData holds the response body, which is where the server's refusal message is
            // found.
            assertTrue(e.getData().contains("Token inválido."));
            assertEquals(null, server.lastHeaders().getFirst("token"));
        }
        try {
            // A valid token does not help on an unknown route, and the array variant raises the
            // same exception type.
            new JsonArrayRequest("interface-local").get(server.baseUrl() + "/api/nowhere");
            fail("an unknown route answers 404");
        } catch (HTTPException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
