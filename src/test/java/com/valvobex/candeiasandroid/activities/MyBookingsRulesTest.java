/*
 * Taps rows of My Bookings that open no screen and checks what each one shows instead: a snackbar,
 * a message or a dialog, with the approved request opening a voucher. The second test checks that
 * pre-check-in and guest management are each shown on one voucher and hidden on the other.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J25/J26 rules: what a row without a screen says, and which voucher offers online check-in. */
public class MyBookingsRulesTest extends StayTest {

    @Test
    public void rowsWithoutAScreenExplainThemselves() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        // A cancelled booking only shows a snackbar with the cancellation date.
        tapRow(screen, R.id.rv_bookings, "90350");
        waitUntil(() -> "Reserva cancelada em 10/02/2025.".equals(snackbarText(screen)));
        // Waits until the snackbar is gone so the next row's feedback is not mixed with it.
        waitForSnackbarToGo(screen);
        tapRow(screen, R.id.rv_bookings, "90377");
        // This booking has no invoice, so a message appears somewhere in the window instead of a
        // new screen.
        waitUntil(() -> find(screen.getWindow().getDecorView(), "Nota fiscal não disponível") != null);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        tapRow(screen, R.id.rv_bookings_requests, "Em análise");
        // A request still under review only shows a dialog with the hotel's pending reason.
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Aguardando a resposta do hotel sobre a disponibilidade no Réveillon.", dialog.getMessage().toString());
        tapRow(screen, R.id.rv_bookings_requests, "Aprovada");
        assertEquals("Hotel Candeias Caldas Novas",
                ((android.widget.TextView) follow(VoucherActivity.class).findViewById(R.id.tv_hotel_name)).getText().toString());
    }

    @Test
    public void onlyAnOnlineCheckinHotelsVoucherOffersPreCheckin() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        // A booking whose hotel offers online check-in shows pre-check-in and hides guest
        // management; a confirmed booking at another hotel shows the opposite.
        tapRow(screen, R.id.rv_bookings, "Fazer Check-in");
        VoucherActivity online = follow(VoucherActivity.class);
        assertEquals(View.VISIBLE, online.findViewById(R.id.btn_pre_checkin).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.btn_manage_guests).getVisibility());
        tapRow(screen, R.id.rv_bookings, "Confirmada");
        VoucherActivity atDesk = follow(VoucherActivity.class);
        assertEquals(View.GONE, atDesk.findViewById(R.id.btn_pre_checkin).getVisibility());
        assertEquals(View.VISIBLE, atDesk.findViewById(R.id.btn_manage_guests).getVisibility());
    }
}
