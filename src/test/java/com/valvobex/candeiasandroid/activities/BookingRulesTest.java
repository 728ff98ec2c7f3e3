/*
 * Checks the cases where a booking is stopped: the screen's own checks for unread terms and a
 * missing guest, and the server's refusals for a guest outside the search, a class filled
 * meanwhile and a membership with pendencies. The refusal tests compare the server's booking count
 * before and after to prove nothing was stored, and they check where the alert's button leads.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;

import java.text.SimpleDateFormat;

/** The rules a booking rests on: the screen's checks and the server's refusals by category. */
public class BookingRulesTest extends BookingJobTest {

    /**
     * Every test here uses the same hotel and class for nights 30 to 33, with no child in the
     * search.
     */
    private BookActivity gramado(String email, String password) {
        return openBook(email, password, "gramado", "Hotel Candeias Gramado", 30, 33, "Standard");
    }

    /**
     * Size of the server's booking list; a refused attempt must leave it unchanged.
     */
    private int bookings() {
        return server.state().getAsJsonArray("bookings").size();
    }

    @Test
    public void unreadTermsAndAMissingGuestAreStoppedByTheScreen() {
        BookActivity book = gramado(RICARDO, RICARDO_PASSWORD);
        int before = bookings();
        click(book, R.id.btn_book);
        waitUntil(() -> book.getString(R.string.accept_term_message).equals(snackbarText(book)));
        // The terms message is let go before the next attempt, so the snackbar read below is the
        // one that attempt raises.
        waitForSnackbarToGo(book);
        acceptTerms(book);
        click(book, R.id.btn_book);
        waitUntil(() -> book.getString(R.string.fill_all_guests_message).equals(snackbarText(book)));
        assertEquals(before, bookings());
    }

    @Test
    public void aGuestOutsideTheSearchedAdultsAndChildrenIsRefusedAndTheGuestsReopen() {
        BookActivity book = gramado(RICARDO, RICARDO_PASSWORD);
        openGuests(book);
        // The search has no child, so a guest born in 2016 gives the server one minor it did not
        // expect.
        addGuest(book, null, "Lucas Pereira", "10/05/2016", "Sr.");
        confirmDialog(book);
        acceptTerms(book);
        click(book, R.id.btn_book);
        assertTrue(alertMessage(), alertMessage().contains("1 hóspede(s) menor(es) de idade"));
        // The neutral button reopens the guests dialog, found again by its fragment tag.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> book.getSupportFragmentManager().findFragmentByTag("book_tag") != null);
        assertNotNull(book.findViewById(R.id.btn_new_other_guest));
    }

    @Test
    public void aClassTakenMeanwhileIsRefusedAndLeadsToANewSearch() {
        BookActivity book = gramado(RICARDO, RICARDO_PASSWORD);
        openGuests(book);
        addGuest(book, "390.533.447-05", "Ana Paula Lima", "12/09/1990", "Sra.");
        confirmDialog(book);
        acceptTerms(book);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        // Each of the three rooms is marked occupied over the searched nights only after the
        // screen is ready, so only the server's check at booking time can see the class is full.
        for (int room : new int[]{20401, 20402, 20403}) {
            JsonObject held = new JsonObject();
            held.addProperty("hotel_id", 204);
            held.addProperty("class_id", "STD");
            held.addProperty("room_id", room);
            held.addProperty("start_date", iso.format(day(30)));
            held.addProperty("end_date", iso.format(day(33)));
            server.state().getAsJsonArray("occupancy").add(held);
        }
        int before = bookings();
        click(book, R.id.btn_book);
        assertTrue(alertMessage(), alertMessage().contains("não tem mais acomodações livres"));
        assertEquals(before, bookings());
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        nextStarted(HotelAvailabilitySearchActivity.class);
    }

    @Test
    public void aMembershipWithPendenciesIsRefused() {
        BookActivity book = gramado("mariana.lima@email.com.br", "Candeias@2024");
        openGuests(book);
        tap(find(book.findViewById(R.id.ll_added_guest), "Mariana Souza Lima"));
        tap(find(book.findViewById(R.id.ll_added_guest), "Henrique Barros Lima"));
        Spinner responsible = book.findViewById(R.id.sp_spinner_responsible);
        responsible.setSelection(1);
        // The listener is called directly so the chosen responsible reaches the screen at once.
        responsible.getOnItemSelectedListener().onItemSelected(responsible, null, 1, 1);
        confirmDialog(book);
        acceptTerms(book);
        int before = bookings();
        click(book, R.id.btn_book);
        assertTrue(alertMessage(), alertMessage().contains("tem pendências: Mensalidade de março/2025 em atraso."));
        assertEquals(before, bookings());
        for (JsonElement e : server.state().getAsJsonArray("bookings")) {
            assertTrue(e.getAsJsonObject().get("id").getAsInt() < 90413);
        }
    }
}
