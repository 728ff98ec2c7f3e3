/*
 * Runs the two quick searches. Home's search button must list the club's four hotels for one night
 * and two guests, and a destination row must lead through its single hotel to that hotel's page.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;

/** J10: the one-night, two-adult searches of Home's quick search and of a destination's hotel. */
public class QuickSearchTest extends SearchJobTest {

    @Test
    public void homeQuickSearchListsTheClubsHotels() {
        MainActivity main = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        click(main, R.id.action_search_candeias);
        HotelsActivity hotels = follow(HotelsActivity.class);

        assertEquals("Candeias", hotels.getSupportActionBar().getTitle());
        assertEquals("4 hotéis disponíveis", hotels.getSupportActionBar().getSubtitle());
        // Period and guests share one line, so only the guest suffix is checked; the one-night
        // text is checked in the list rows instead.
        assertTrue(((TextView) hotels.findViewById(R.id.tv_period_guests)).getText().toString().endsWith("| 02 hóspedes"));
        List<String> shown = texts(hotels, R.id.rv_hotels_recycler);
        // The subtitle count and the adapter count are checked separately, so a list that
        // disagrees with its header fails here.
        assertEquals(4, ((RecyclerView) hotels.findViewById(R.id.rv_hotels_recycler)).getAdapter().getItemCount());
        assertTrue(shown.contains("Hotel Candeias Caldas Novas"));
        assertTrue(String.join(" ", shown).contains("01 noite"));
    }

    @Test
    public void aDestinationsHotelSearchesThatHotel() {
        click(logIn("ricardo.pereira@email.com.br", "Ferias#2024"), R.id.action_show_candeias_destinations);
        RecyclerView destinations = follow(CandeiasDestinationsActivity.class).findViewById(R.id.recyclerView);
        // Index 1 is both asserted and clicked, so the order of destinations matters to this test.
        assertEquals("Gramado - RS", ((TextView) destinations.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        destinations.getChildAt(1).performClick();
        LinearLayout hotels = follow(CandeiasDestinationsHotelsActivity.class).findViewById(R.id.ll_hotels);
        assertEquals(1, hotels.getChildCount());
        hotels.getChildAt(0).performClick();
        HotelActivity hotel = follow(HotelActivity.class);
        assertEquals("Hotel Candeias Gramado", ((TextView) hotel.findViewById(R.id.tv_hotel_name)).getText().toString());
    }
}
