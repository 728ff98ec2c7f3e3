/*
 * Books a hotel that takes requests instead of online sales, then checks the request the fake
 * server recorded in its JSON state. It then follows the confirmation screen's link to the list of
 * requests, where the new request must show with its status.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J17: request a booking at a hotel that does not sell online, then see it among the requests. */
public class RequestBookingTest extends BookingJobTest {

    @Test
    public void aRequestIsSentAndListedAmongTheRequests() {
        BookActivity book = openBook(RICARDO, RICARDO_PASSWORD, "pousada", "Pousada Recanto do Sol", 40, 42, "Duplo");
        acceptTerms(book);
        click(book, R.id.btn_book);

        BookingRequestActivity sent = follow(BookingRequestActivity.class);
        JsonArray requests = server.state().getAsJsonArray("booking_requests");
        // The newest request is taken as the last element of the array.
        JsonObject request = requests.get(requests.size() - 1).getAsJsonObject();
        assertEquals(102, request.get("usuario_id").getAsInt());
        assertEquals("Pousada Recanto do Sol", request.getAsJsonObject("unidade").get("nome").getAsString());
        assertEquals(2, request.get("hospedes_adultos").getAsInt());

        click(sent, R.id.btn_bookings_request);
        MyBookingsActivity mine = follow(MyBookingsActivity.class);
        // The bookings screen must switch to its second tab, index 1, and the row may arrive
        // later, so both conditions are polled together.
        waitUntil(() -> ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem() == 1
                && find(mine.findViewById(R.id.rv_bookings_requests), "Pousada Recanto do Sol") != null);
        assertEquals("Em análise", find(mine.findViewById(R.id.rv_bookings_requests), "Em análise").getText().toString());
    }
}
