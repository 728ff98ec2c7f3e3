/*
 * Drives the search screen as a user would through the SearchJobTest helpers, reading results from
 * the action bar and from the visible texts of the list. One test searches a place with dates and
 * an extra guest, filters the list and opens the map. The other picks a single hotel by name,
 * which skips the list and opens that hotel's page.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;

/** J9: search a place's hotels with room for the guests on the dates, filter them, see the map. */
public class SearchAvailabilityTest extends SearchJobTest {

    @Test
    public void placeDatesAndGuestsListTheHotelsWithRoom() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "porto", "Porto Seguro, BA");
        pickDates(search, day(10), day(12));
        // One press of the plus button adds one guest to the search.
        click(search, R.id.btn_plus);
        HotelsActivity hotels = search(search, HotelsActivity.class);

        assertEquals("Porto Seguro, BA", hotels.getSupportActionBar().getTitle());
        assertEquals("2 hotéis disponíveis", hotels.getSupportActionBar().getSubtitle());
        List<String> shown = texts(hotels, R.id.rv_hotels_recycler);
        assertTrue(shown.contains("Hotel Candeias Porto Seguro"));
        assertTrue(shown.contains("Pousada Recanto Do Sol"));
        // A name that must not be listed for this place is absent from every shown text.
        assertFalse(String.join(" ", shown).contains("Arraial"));

        click(hotels, R.id.ll_filters);
        click(hotels, R.id.rb_candeias);
        click(hotels, R.id.btn_apply_filters);
        RecyclerView list = hotels.findViewById(R.id.rv_hotels_recycler);
        // The filter leaves one row, and the subtitle's count must follow it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(String.valueOf(hotels.getSupportActionBar().getSubtitle()).contains("1"));

        click(hotels, R.id.ll_map);
        follow(MarkMapsClusteringActivity.class);
    }

    @Test
    public void aHotelPickedByNameOpensItsPage() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        HotelActivity hotel = search(search, HotelActivity.class);
        assertEquals("Hotel Candeias Gramado", ((android.widget.TextView) hotel.findViewById(R.id.tv_hotel_name)).getText().toString());
    }
}
