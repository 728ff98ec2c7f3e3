/*
 * Books rooms end to end through the inherited booking helpers, then checks both the summary
 * screen and the booking the test server stored. The booking id is read from the app's
 * search-values singleton and used to look up the server's record, so screen and server are
 * compared for the same booking. Cases cover a plain two-guest booking, a child in the search, a
 * pet with its accepted term, and a hotel with online check-in where only a responsible is picked.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.StringUtils;

import org.junit.Test;

/** J16: book a room of a hotel that sells online, with the guests, after reading the terms. */
public class BookRoomTest extends BookingJobTest {

    @Test
    public void aClassBookedWithItsGuestsOpensTheBookingSummary() {
        ResumeActivity resume = bookRoom();
        // The id comes from the singleton the app fills once the booking is made; booking(id)
        // matches it as a string against the server's records.
        String id = String.valueOf(SearchValuesHolder.getInstance().getSearchValues().getBooking().getId());
        assertEquals(id, ((TextView) resume.findViewById(R.id.tv_id_booking)).getText().toString());
        assertEquals("Hotel Candeias Gramado", ((TextView) resume.findViewById(R.id.tv_hotel_name)).getText().toString());
        assertEquals("Standard", ((TextView) resume.findViewById(R.id.tv_class)).getText().toString());
        JsonObject booking = booking(id);
        assertEquals(102, booking.get("user_id").getAsInt());
        assertEquals(3002, booking.getAsJsonObject("customer").get("contract_id").getAsInt());
        // The logged-in member comes first in the guest list, and the guest added by CPF comes
        // second.
        JsonArray guests = booking.getAsJsonArray("guests");
        assertEquals(2, guests.size());
        assertEquals("Ricardo Alves Pereira", guests.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Ana Paula Lima", guests.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(booking.getAsJsonObject("hotel").getAsJsonObject("room").get("code").getAsString(),
                ((TextView) resume.findViewById(R.id.tv_room_code)).getText().toString());
    }

    @Test
    public void aSearchWithAChildIsBookedWithTheChildAmongTheGuests() {
        // The trailing 10 is a child age, so the search carries one child of ten alongside the
        // adults.
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "gramado", "Hotel Candeias Gramado", 30, 33, "Standard", 10);
        openGuests(book);
        addGuest(book, "390.533.447-05", "Ana Paula Lima", "12/09/1990", "Sra.");
        // A null CPF makes addGuest take the foreigner path, typing a document, a name and a birth
        // date by hand.
        addGuest(book, null, "Lucas Pereira", "10/05/2016", "Sr.");
        confirmDialog(book);
        acceptTerms(book);
        click(book, R.id.btn_book);

        follow(ResumeActivity.class);
        JsonObject booking = booking(SearchValuesHolder.getInstance().getSearchValues().getBooking().getId());
        assertEquals(1, booking.get("children_guests").getAsInt());
        // The index is 2 because the child follows the member and the adult guest.
        assertEquals("Lucas Pereira", booking.getAsJsonArray("guests").get(2).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aPetGoesWithTheBookingOnceItsTermIsAccepted() {
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "arraial", "Hotel Candeias Arraial d'Ajuda", 30, 32, "Chalé Casal");
        click(book, R.id.ll_pet);
        PetActivity pet = follow(PetActivity.class);
        Spinner size = pet.findViewById(R.id.sp_spinner_pet_size);
        // The listener is called directly with the same position rather than relying on
        // setSelection to fire it; spinner position 2 ends up as pet_size 1 on the server.
        size.setSelection(2);
        size.getOnItemSelectedListener().onItemSelected(size, null, 2, 2);
        click(pet, R.id.ll_terms_and_conditions);
        click(pet, R.id.btn_full_screen_dialog_confirm);
        pet.onBackPressed();
        // The pet screen's result code and intent are handed back to the booking screen by hand,
        // so the booking carries the pet before the guests are added.
        shadowOf(book).receiveResult(new Intent(book, PetActivity.class), shadowOf(pet).getResultCode(), shadowOf(pet).getResultIntent());
        openGuests(book);
        addGuest(book, "390.533.447-05", "Ana Paula Lima", "12/09/1990", "Sra.");
        confirmDialog(book);
        acceptTerms(book);
        click(book, R.id.btn_book);

        ResumeActivity resume = follow(ResumeActivity.class);
        JsonObject booking = booking(SearchValuesHolder.getInstance().getSearchValues().getBooking().getId());
        assertEquals(1, booking.get("pet_size").getAsInt());
        assertEquals(120.0, booking.get("pet_full_price").getAsDouble(), 0.001);
        assertEquals(StringUtils.doubleToStringDecimalFormat(120.0), ((TextView) resume.findViewById(R.id.tv_pet_price)).getText().toString());
    }

    @Test
    public void atAHotelWithOnlineCheckInOnlyTheResponsibleIsChosen() {
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "caldas", "Hotel Candeias Caldas Novas", 30, 32, "Standard");
        click(book, R.id.ll_add_guests);
        // At this hotel the guests step offers a responsible picked from a spinner, headed by the
        // logged-in member, instead of adding guests one by one.
        Spinner responsible = book.findViewById(R.id.sp_spinner_responsible);
        assertEquals("Ricardo Alves Pereira", responsible.getItemAtPosition(0).toString());
        responsible.getOnItemSelectedListener().onItemSelected(responsible, null, 0, 0);
        confirmDialog(book);
        acceptTerms(book);
        click(book, R.id.btn_book);

        follow(ResumeActivity.class);
        JsonObject booking = booking(SearchValuesHolder.getInstance().getSearchValues().getBooking().getId());
        // Two adults are booked while only the responsible is sent as a guest, and the customer
        // carries the responsible's id.
        assertEquals(2, booking.get("adult_guests").getAsInt());
        assertEquals(1, booking.getAsJsonArray("guests").size());
        assertEquals(5002, booking.getAsJsonObject("customer").get("responsible_id").getAsInt());
    }

    @Test
    public void atAHotelWithOnlineCheckInPickingTheContractStillAsksForOneGuest() {
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "caldas", "Hotel Candeias Caldas Novas", 30, 32, "Standard");
        // Tapping the first entry of the content list leaves the counter at zero of one, so a
        // guest is still required.
        assertEquals("0 de 1", text(book, R.id.tv_guests_selected_info));
        tap(((ViewGroup) book.findViewById(R.id.ll_content)).getChildAt(0));
        assertEquals("0 de 1", text(book, R.id.tv_guests_selected_info));
    }
}
