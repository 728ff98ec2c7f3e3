/*
 * Checks My Bookings against the server data: the bookings tab, the requests tab, a refresh after
 * the server changes, the pay row and the empty state. The refresh is started by calling the swipe
 * layout's listener directly, and the server booking is changed first so the reloaded rows differ.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J25: my bookings and booking requests, as the server holds them. */
public class MyBookingsTest extends StayTest {

    @Test
    public void listsBookingsAndRequestsAndRefreshes() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        // Collects the texts of every row so the assertions can print the whole list when they
        // fail.
        List<String> rows = rowTexts(screen.findViewById(R.id.rv_bookings));
        assertTrue(rows.toString(), rows.contains("Hotel Candeias Porto Seguro"));
        assertTrue(rows.toString(), rows.contains("Aguardando pagamento"));
        assertTrue(rows.toString(), rows.contains("Fazer Check-in"));
        assertTrue(rows.toString(), rows.contains("Confirmada"));

        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        List<String> requests = rowTexts(screen.findViewById(R.id.rv_bookings_requests));
        assertTrue(requests.toString(), requests.contains("Em análise"));
        assertTrue(requests.toString(), requests.contains("Aprovada"));
        // Request dates are shown as a weekday-and-month range.
        assertTrue(requests.toString(), requests.contains("Wed 03/Jul - Sat 06/Jul/2030"));
        // Refused requests are not listed.
        assertFalse(requests.toString(), requests.contains("Recusada"));

        // Adding an invoice to booking 90412's payment on the server makes it no longer await
        // payment once reloaded.
        booking(90412).getAsJsonObject("payment").addProperty("invoice_id", 44200);
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe);
        // The listener is read through reflection because SwipeRefreshLayout has no public getter
        // for it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // Marked as refreshing first, as a real swipe does, so the end of the reload can be waited
        // on.
        swipe.setRefreshing(true);
        refresh.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertFalse(rowTexts(screen.findViewById(R.id.rv_bookings)).contains("Aguardando pagamento"));
    }

    @Test
    public void payOpensTheBookingReview() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, "Aguardando pagamento");
        ResumeActivity resume = follow(ResumeActivity.class);
        // Tapping the pay row stores booking 90412 in the search values singleton that the review
        // screen reads.
        assertEquals("90412", String.valueOf(com.valvobex.candeiasandroid.singletons.SearchValuesHolder.getInstance()
                .getSearchValues().getBooking().getId()));
    }

    @Test
    public void withoutBookingsTheEmptyStateShows() {
        // This member has no bookings, so the empty-state layout shows.
        MyBookingsActivity screen = openMyBookings("ricardo.pereira@email.com.br", "Ferias#2024");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_without_booking).getVisibility());
    }
}
