/*
 * Checks the hotel page reached from the availability search and the screens behind it, against
 * the test server's data. Some tests edit that data through the hotel helper before they log in.
 * The main test walks through the address, gallery, map route, room classes and one class's
 * nightly prices to the booking start. The other tests cover a credential visitor sent to log in,
 * a class without photos, a hotel without an address, and reopening a page from one intent.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J11: the hotel page, its gallery, and its room classes priced night by night. */
public class HotelPageTest extends SearchJobTest {

    @Test
    public void hotelPageClassesAndDailyPrices() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        // Picking day(20) to day(23) gives three nights, which is why the class later lists three
        // daily prices.
        pickDates(search, day(20), day(23));
        HotelActivity hotel = search(search, HotelActivity.class);

        assertEquals("Rua Borges de Medeiros, 2600, Gramado, RS", ((TextView) hotel.findViewById(R.id.tv_hotel_address)).getText().toString());
        // tableRow1 must hold four children.
        assertEquals(4, ((TableRow) hotel.findViewById(R.id.tableRow1)).getChildCount());
        // The photo counter must read 2.
        assertEquals("2", ((TextView) hotel.findViewById(R.id.tv_photos_size)).getText().toString());
        click(hotel, R.id.btn_plus_imgs);
        Intent gallery = nextStarted(MediaGalleryActivity.class);
        // Building the gallery from the captured intent checks that it starts with the extras it
        // was given.
        Robolectric.buildActivity(MediaGalleryActivity.class, gallery).setup();

        click(hotel, R.id.ll_address);
        // The address view appears only after the click, so the test waits for its text view.
        waitUntil(() -> hotel.findViewById(R.id.tv_address) != null);
        assertTrue(((TextView) hotel.findViewById(R.id.tv_address)).getText().toString().startsWith("Rua Borges de Medeiros, 2600 - Centro"));
        click(hotel, R.id.tv_how_to_get_destination);
        // The route intent arrives wrapped as EXTRA_INTENT inside the started intent, so it is
        // unwrapped before its data is read.
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The geo URI carries the hotel's coordinates, then the hotel name as the query.
        assertTrue(route.getDataString().startsWith("geo:-29.3790,-50.8760?q=Hotel Candeias Gramado"));

        click(hotel, R.id.btn_classes);
        ClassesActivity classes = follow(ClassesActivity.class);
        RecyclerView rows = classes.findViewById(R.id.rv_hotel_classes);
        // The row texts are gathered once, so the two contains checks do not depend on the order
        // of the rows.
        List<String> shown = texts(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shown.contains("Standard"));
        assertTrue(shown.contains("Família"));

        // The first laid-out row is opened, and the class name check below expects it to be
        // Standard.
        rows.getChildAt(0).performClick();
        ClassActivity room = follow(ClassActivity.class);
        RecyclerView daily = room.findViewById(R.id.recyclerView);
        // Three nightly rows match the three nights picked.
        assertEquals(3, daily.getAdapter().getItemCount());
        assertEquals("Standard", ((TextView) room.findViewById(R.id.tv_class_name)).getText().toString());

        click(room, R.id.btn_next);
        // Only the started intent for BookActivity is awaited; the booking screen itself is not
        // built.
        nextStarted(BookActivity.class);
    }

    @Test
    public void withoutAMembersLoginAClassAsksForIt() {
        // Signing in by credential and CPF leaves a session without a member's e-mail login.
        AccreditedLoginActivity accredited = Robolectric.buildActivity(AccreditedLoginActivity.class).setup().get();
        type(accredited, R.id.credential, "40215");
        type(accredited, R.id.cpf, "74031826508");
        click(accredited, R.id.btn_access);
        HotelAvailabilitySearchActivity search = openSearch(follow(MainActivity.class));
        pickDestination(search, "caldas", "Hotel Candeias Caldas Novas");
        click(search(search, HotelActivity.class), R.id.btn_classes);
        RecyclerView rows = follow(ClassesActivity.class).findViewById(R.id.rv_hotel_classes);
        rows.getChildAt(0).performClick();
        click(follow(ClassActivity.class), R.id.btn_next);
        // The login intent names ClassActivity as its origin extra.
        assertEquals(ClassActivity.class.getName(), nextStarted(LoginActivity.class).getStringExtra("origin"));
    }

    @Test
    public void aClassWithoutItsOwnPhotosOpensWithTheHotelsFeaturedPhoto() {
        // Before login, class 0 of hotel 204 in the server data gets an empty commons image array.
        hotel(204).getAsJsonArray("classes").get(0).getAsJsonObject()
                .getAsJsonObject("images").add("commons", new JsonArray());
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        pickDates(search, day(20), day(23));
        click(search(search, HotelActivity.class), R.id.btn_classes);
        RecyclerView rows = follow(ClassesActivity.class).findViewById(R.id.rv_hotel_classes);
        rows.getChildAt(0).performClick();
        ClassActivity room = follow(ClassActivity.class);

        assertEquals("Standard", ((TextView) room.findViewById(R.id.tv_class_name)).getText().toString());
        // With no photos of its own, the class hides the more-images button.
        assertEquals(View.GONE, room.findViewById(R.id.btn_plus_imgs).getVisibility());
        // The featured image's content description must end with the hotel's featured photo path.
        assertTrue(room.findViewById(R.id.iv_featured_image).getContentDescription().toString().endsWith("/images/hotel-serra.png"));
    }

    @Test
    public void aHotelWithoutAnAddressStillOpensItsMap() {
        // The hotel's address is set to JSON null in the server data before the page loads.
        hotel(204).add("address", JsonNull.INSTANCE);
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        HotelActivity hotel = search(search, HotelActivity.class);
        click(hotel, R.id.ll_address);
        waitUntil(() -> hotel.findViewById(R.id.tv_phone) != null);
        // The address view must still open and show the phone label, trimmed of surrounding
        // whitespace.
        assertEquals("Telefone do hotel:", ((TextView) hotel.findViewById(R.id.tv_phone)).getText().toString().trim());
    }

    @Test
    public void reopeningTheHotelPageShowsTheSamePhotoCount() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        click(search, R.id.btn_search);
        Intent page = nextStarted(HotelActivity.class);

        // Both pages are built from the same intent object, so anything the first build leaves in
        // that intent is seen by the second, and the count must still read 2.
        HotelActivity first = Robolectric.buildActivity(HotelActivity.class, page).setup().get();
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_photos_size)).getText().toString());
        HotelActivity again = Robolectric.buildActivity(HotelActivity.class, page).setup().get();
        assertEquals("2", ((TextView) again.findViewById(R.id.tv_photos_size)).getText().toString());
    }

    /** A hotel as the server holds it now. */
    private JsonObject hotel(int id) {
        // Returns the live object inside server.state(), and the tests rely on edits to it
        // reaching the server's replies; the result is null when no hotel has the id.
        for (JsonElement e : server.state().getAsJsonArray("hotels")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
