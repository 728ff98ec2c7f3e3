/*
 * Logs in as the seeded member, waits for the home pendencies card and opens the list, which must
 * include an unpaid booking and an online check-in reminder. Tapping the unpaid booking opens its
 * detail with the booking number, and paying leads to the summary screen. The second test strips
 * the hotel's featured images first, to prove the detail screen still opens.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;

/** J30: the member's pendencies, computed from their state; an unpaid booking is taken to payment. */
public class PendenciesTest extends StayTest {

    @Test
    public void listsThePendenciesAndPaysTheUnpaidBooking() {
        MainActivity home = logIn(MARIANA, MARIANA_PASSWORD);
        waitUntil(() -> home.findViewById(R.id.pendencies_card).getVisibility() == View.VISIBLE);
        click(home, R.id.pendencies_card);
        PendenciesActivity pendencies = follow(PendenciesActivity.class);
        List<String> rows = rowTexts(pendencies.findViewById(R.id.recyclerView));
        assertTrue(rows.toString(), rows.contains("Reserva 90412 aguardando pagamento."));
        assertTrue(rows.toString(), rows.contains("Faça o check-in online da reserva 90405."));

        // The row is chosen by its text, which begins with the booking number shown in the
        // assertion above.
        tapRow(pendencies, R.id.recyclerView, "Reserva 90412");
        BookingPendencyActivity booking = follow(BookingPendencyActivity.class);
        assertEquals("90412", ((TextView) booking.findViewById(R.id.tv_booking_number)).getText().toString());
        click(booking, R.id.btn_pay);
        follow(ResumeActivity.class);
    }

    @Test
    public void aBookingWhoseHotelHasNoFeaturedImagesStillOpens() {
        // booking(90412) gives the server's JSON for the booking. Removing featured before logIn
        // leaves hotel.images without that key when the screens later request it.
        booking(90412).getAsJsonObject("hotel").getAsJsonObject("images").remove("featured");
        MainActivity home = logIn(MARIANA, MARIANA_PASSWORD);
        waitUntil(() -> home.findViewById(R.id.pendencies_card).getVisibility() == View.VISIBLE);
        click(home, R.id.pendencies_card);
        PendenciesActivity pendencies = follow(PendenciesActivity.class);
        tapRow(pendencies, R.id.recyclerView, "Reserva 90412");
        BookingPendencyActivity booking = follow(BookingPendencyActivity.class);
        assertEquals("90412", ((TextView) booking.findViewById(R.id.tv_booking_number)).getText().toString());
    }
}
