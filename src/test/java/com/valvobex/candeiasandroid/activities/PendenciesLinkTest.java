/*
 * Checks that a pendencies web link resolves to DeepLinkActivity through the package manager, and
 * that launching it leads through home to the pendencies screen. It also checks that the fake
 * server records exactly one link-opened entry carrying the membership, user and android device.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J15: the pendencies link tells the server it was opened and shows the member's pendencies. */
public class PendenciesLinkTest extends SearchJobTest {

    @Test
    public void theLinkIsRecordedAndThePendenciesShow() {
        logIn("mariana.lima@email.com.br", "Candeias@2024");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.hotel-portal.example/associado/verificar-pendencias/3001/"));
        // Resolving through the package manager proves the manifest's intent filter claims this
        // URL, separately from launching the activity by hand.
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        follow(MainActivity.class);
        follow(PendenciesActivity.class);

        JsonArray links = server.state().getAsJsonArray("pendencies_links");
        // The record is written asynchronously, so the test polls for a size of one; a duplicate
        // write would give size 2 and the wait would not pass.
        waitUntil(() -> links.size() == 1);
        JsonObject link = links.get(0).getAsJsonObject();
        assertEquals(3001, link.get("membership_id").getAsInt());
        assertEquals(101, link.get("usuario_id").getAsInt());
        assertEquals("android", link.get("device").getAsString());
    }
}
