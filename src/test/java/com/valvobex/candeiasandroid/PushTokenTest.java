package com.valvobex.candeiasandroid;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J50: the device's push token is registered with the server per member and device. */
public class PushTokenTest extends JobTest {

    /**
     * Gives this device the push token that Google Play services would have registered for it (the
     * host has no Play services), in Firebase Messaging's own token store.
     */
    public static void deviceHasPushToken(String token) throws Exception {
        tokenStore("saveToken", String.class, String.class, String.class, String.class).invoke(store(), "", senderId(), token, "104");
    }

    /** Empties the token store, which Firebase Messaging keeps for the whole test run. */
    public static void deviceHasNoPushToken() throws Exception {
        tokenStore("deleteToken", String.class, String.class).invoke(store(), "", senderId());
    }

    private static String senderId() {
        return RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId);
    }

    private static Object store() throws Exception {
        FirebaseMessaging.getInstance();
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(null);
    }

    private static Method tokenStore(String name, Class<?>... parameters) throws Exception {
        Method method = FirebaseMessaging.class.getDeclaredField("store").getType().getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }

    @After
    public void forgetPushToken() throws Exception {
        deviceHasNoPushToken();
    }

    private JsonObject pushEntryOfDevice(int deviceId) {
        for (JsonElement e : server.state().getAsJsonArray("firebase_tokens")) {
            JsonElement device = e.getAsJsonObject().get("device_id");
            if (!device.isJsonNull() && device.getAsInt() == deviceId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void waitForPushToken(int deviceId, String token) {
        waitUntil(() -> pushEntryOfDevice(deviceId) != null && token.equals(pushEntryOfDevice(deviceId).get("token").getAsString()));
    }

    @Test
    public void loginAndANewTokenAreStoredForTheMembersDevice() throws Exception {
        deviceHasPushToken("fcm-aparelho-ricardo-1");
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        int device = SharedPreferencesUtil.getDeviceID(RuntimeEnvironment.getApplication());
        waitForPushToken(device, "fcm-aparelho-ricardo-1");
        assertEquals(102, pushEntryOfDevice(device).get("user_id").getAsInt());

        // The service sends the token in a task that holds it weakly: it stays alive, as the
        // system keeps a running service, until the token is sent.
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-aparelho-ricardo-2");
        waitForPushToken(device, "fcm-aparelho-ricardo-2");
        Reference.reachabilityFence(service);
        assertEquals(102, pushEntryOfDevice(device).get("user_id").getAsInt());
    }
}
