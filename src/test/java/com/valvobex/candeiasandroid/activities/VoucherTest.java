/*
 * Opens Mariana's bookings, taps the confirmed one and checks the voucher's booking id, hotel and
 * guest names. It then opens the hotel's notice, follows its link, and waits until the stub server
 * records a confirmation date on booking 90398. Last, it reopens the voucher and expects the
 * notice card to be gone.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;

/** J26: a booking's voucher, and the hotel's notice acknowledged on the server. */
public class VoucherTest extends StayTest {

    @Test
    public void showsTheVoucherAndKeepsTheNoticeAcknowledged() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, "Confirmada");
        VoucherActivity voucher = follow(VoucherActivity.class);
        assertEquals("90398", ((TextView) voucher.findViewById(R.id.tv_booking_id)).getText().toString());
        assertEquals("Hotel Candeias Caldas Novas", ((TextView) voucher.findViewById(R.id.tv_hotel_name)).getText().toString());
        List<String> guests = texts(voucher.findViewById(R.id.ll_guests));
        assertTrue(guests.toString(), guests.contains("Mariana Souza Lima") && guests.contains("Ana Paula Lima"));

        tap(voucher.findViewById(R.id.notice_card));
        // The link button only exists once the notice has opened, so the test waits for it before
        // tapping.
        waitUntil(() -> voucher.findViewById(R.id.btn_link) != null);
        assertTrue(texts(voucher.findViewById(android.R.id.content)).toString(),
                find(voucher.findViewById(android.R.id.content), "piscinas termais") != null);
        tap(voucher.findViewById(R.id.btn_link));
        // The acknowledgement reaches the server some time after the tap, so the test polls the
        // server's state instead of reading it once.
        waitUntil(() -> !booking(90398).get("hotel_confirmation_date").isJsonNull());

        tapRow(screen, R.id.rv_bookings, "Confirmada");
        VoucherActivity again = follow(VoucherActivity.class);
        // A freshly built voucher hides the card, so the hidden state has to come from the
        // server's record, not from the first screen.
        assertEquals(View.GONE, again.findViewById(R.id.notice_card).getVisibility());
    }
}
