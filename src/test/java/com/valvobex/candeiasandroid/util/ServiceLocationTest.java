/*
 * Checks that every ServiceLocation resolves to a URL under "api/" on the base URL set in the
 * candeias.api.url system property. It also checks that path parameters are filled into such a
 * template. With no settings, it checks the default local base and the pre-login token, and that
 * the token can be overridden by its own property.
 */
package com.valvobex.candeiasandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvobex.candeiasandroid.net.NetUtils;
import com.valvobex.candeiasandroid.net.ServiceLocation;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** native-lib answers every service location on the base URL that the setting gives. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocationTest {

    @After
    public void clearSettings() {
        // System properties are shared by the whole JVM, so both are cleared after each test;
        // otherwise the defaults test would see the base set by the other test.
        System.clearProperty("candeias.api.url");
        System.clearProperty("candeias.interface.token");
    }

    @Test
    public void everyLocationIsATemplateOnTheConfiguredBase() {
        // The base ends with a slash, yet the expected URLs have a single slash before "api/".
        System.setProperty("candeias.api.url", "http://127.0.0.1:18080/");
        for (ServiceLocation location : ServiceLocation.values()) {
            assertTrue(location.name(), Utility.getServiceLocation(location).startsWith("http://127.0.0.1:18080/api/"));
        }
        Map<String, String> params = new HashMap<>();
        // The keys include the leading colon, matching the placeholders as they appear in the
        // template.
        params.put(":checkout_id", "7001");
        params.put(":payment_id", "3");
        assertEquals("http://127.0.0.1:18080/api/checkouts/7001/payments/3",
                NetUtils.setPathParams(Utility.getServiceLocation(ServiceLocation.DELETE_CHECKOUTS_PAYMENT), params));
    }

    @Test
    public void withoutSettingsThisMachineAndTheLocalToken() {
        // With both properties cleared by the @After method, the base falls back to localhost:8080
        // and the token to "interface-local".
        assertEquals("http://localhost:8080/api/login", Utility.getServiceLocation(ServiceLocation.POST_LOGIN));
        assertEquals("interface-local", Utility.getNotLoggedInToken());
        System.setProperty("candeias.interface.token", "outro");
        assertEquals("outro", Utility.getNotLoggedInToken());
    }
}
