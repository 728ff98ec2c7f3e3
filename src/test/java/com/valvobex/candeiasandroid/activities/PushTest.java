/*
 * Sends data pushes through the push helper and taps the resulting intents, then checks their
 * effects. The first test checks the inbox entry, the notification's channel and title, the search
 * screen opened with its box, the read flag and the stored utm values. The second maps each
 * click_action to the intent it starts, and the third feeds a message without a message id
 * straight to the messaging service.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.valvobex.candeiasandroid.CustomFirebaseMessagingService;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J49: a data push is stored in the inbox and notified; its tap opens the screen its click_action names. */
public class PushTest extends HelpJobTest {

    @Test
    public void pushIsStoredAndNotifiedAndItsTapOpensTheSearch() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // push takes key/value pairs for the data map; the returned tap intent carries
        // click_action as its action.
        Intent tap = push("title", "Férias de janeiro", "body", "Veja os hotéis com vagas.", "click_action", "search_bar",
                "utm_source", "push", "utm_medium", "app", "utm_campaign", "janeiro");

        Context app = RuntimeEnvironment.getApplication();
        Notification stored = SharedPreferencesUtil.getNotifications(app).get(0);
        assertEquals("Férias de janeiro", stored.getTitle());
        assertFalse(stored.isRead());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel_candeias", shown.getChannelId());
        assertEquals("Férias de janeiro", shadowOf(shown).getContentTitle().toString());
        assertEquals("search_bar", tap.getAction());

        tap(tap);
        assertTrue(nextStarted(HotelAvailabilitySearchActivity.class).getBooleanExtra("open_search_box", false));
        assertTrue(SharedPreferencesUtil.getNotifications(app).get(0).isRead());
        // Tapping marks the stored notification read and saves the three utm keys as a JSON string
        // in the order they were sent.
        assertEquals("{\"utm_source\":\"push\",\"utm_medium\":\"app\",\"utm_campaign\":\"janeiro\"}", SharedPreferencesUtil.getUtmInfos(app));
    }

    @Test
    public void eachActionOpensItsScreenOrApp() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // A push with no click_action starts nothing but, at most, a permission request.
        tap(push("title", "Novidades", "body", "Abra o app."));
        assertNull(nextNonPermission());

        assertOpens("tel:(71) 3555-0104", push("title", "Ligue", "body", "Fale conosco.", "click_action", "call", "phone_number", "(71) 3555-0104"));
        assertOpens("https://www.sample-resort.example/whatsapp?phone=5571999990000&text=Oi",
                push("title", "WhatsApp", "body", "Fale no WhatsApp.", "click_action", "whatsapp", "phone_number", "5571999990000", "base_text", "Oi"));
        assertOpens("https://www.sample-resort.example/ofertas", push("title", "Ofertas", "body", "Veja.", "click_action", "open_url", "url", "https://www.sample-resort.example/ofertas"));
        String store = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        assertOpens(store, push("title", "Avalie", "body", "Avalie o app.", "click_action", "rate_app_store_request"));
        // Only the higher android_version, 105, opens the store; 104 starts nothing.
        assertOpens(store, push("title", "Atualize", "body", "Nova versão.", "click_action", "app_update", "android_version", "105"));
        tap(push("title", "Atualize", "body", "Versão atual.", "click_action", "app_update", "android_version", "104"));
        assertNull(nextNonPermission());
    }

    @Test
    public void aPushWithoutAMessageIdStillOpensTheSearchOnTap() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so that get(0) below is the one this message produces.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("candeias@fcm.googleapis.com")
                .setData(Map.of("title", "Férias de janeiro", "body", "Veja os hotéis com vagas.", "click_action", "search_bar")).build());
        // The saved intent of the notification's PendingIntent is tapped the same way, showing
        // that a missing message_id does not break the tap.
        tap(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertTrue(nextStarted(HotelAvailabilitySearchActivity.class).getBooleanExtra("open_search_box", false));
    }

    private void assertOpens(String uri, Intent push) {
        tap(push);
        Intent opened = nextNonPermission();
        // A call push expects a dial action, and every other push a view action, with data equal
        // to the URI.
        assertEquals(push.getAction().equals("call") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, opened.getAction());
        assertEquals(uri, opened.getData().toString());
    }

    private Intent nextNonPermission() {
        // Idles the main looper so the tap's intents are started, then skips permission requests;
        // returns null when nothing else was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }
}
