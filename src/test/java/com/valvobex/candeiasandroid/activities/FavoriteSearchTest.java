/*
 * Covers favourite searches. The first test saves a search on the hotels result, toggles it off
 * and on, sees it under the favourite destinations and runs it again. The second test favourites a
 * single hotel from its page and removes it by swiping. The server's favourites list is the record
 * of truth that each step is checked against.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.SwipeToDeleteDestinationCallback;

import org.junit.Test;

/** J12: save and toggle a favourite search, see it among the destinations, re-run it, swipe it away. */
public class FavoriteSearchTest extends SearchJobTest {

    @Test
    public void aSavedSearchIsListedAndRunsAgain() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "caldas", "Caldas Novas, GO");
        // The stay runs from 30 to 33 days after the test's reference day.
        pickDates(search, day(30), day(33));
        HotelsActivity hotels = search(search, HotelsActivity.class);
        Button save = hotels.findViewById(R.id.btn_save_search);
        assertEquals(hotels.getString(R.string.save_search), save.getText().toString());

        click(hotels, R.id.btn_save_search);
        waitUntil(() -> save.getText().toString().equals(hotels.getString(R.string.delete_search)));
        // saved keeps referring to this server object, and its status is read again after each
        // toggle without fetching, so the server must update the same object in place.
        JsonObject saved = favorites().get(0);
        assertEquals(3, saved.get("destination_id").getAsInt());
        assertEquals("ativo", saved.get("status").getAsString());
        click(hotels, R.id.btn_save_search);
        waitUntil(() -> save.getText().toString().equals(hotels.getString(R.string.save_search)));
        // Pressing the button again deactivates the record instead of deleting it; pressing once
        // more makes it active again.
        assertEquals("inativo", saved.get("status").getAsString());
        click(hotels, R.id.btn_save_search);
        waitUntil(() -> save.getText().toString().equals(hotels.getString(R.string.delete_search)));
        assertEquals("ativo", saved.get("status").getAsString());

        click(hotels, R.id.ll_fav);
        RecyclerView mine = follow(CandeiasDestinationsActivity.class).findViewById(R.id.recyclerViewMyDestinations);
        assertEquals("Caldas Novas, GO", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_destination_name)).getText().toString());
        // Re-running the favourite opens the hotels list with the destination as its title, and
        // the button shows the search is already saved.
        mine.getChildAt(0).performClick();
        HotelsActivity again = follow(HotelsActivity.class);
        assertEquals("Caldas Novas, GO", again.getSupportActionBar().getTitle());
        assertEquals(again.getString(R.string.delete_search), ((Button) again.findViewById(R.id.btn_save_search)).getText().toString());
    }

    @Test
    public void aHotelsFavoriteIsSwipedAway() {
        MainActivity main = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        HotelAvailabilitySearchActivity search = openSearch(main);
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        // A search for a single hotel opens its hotel page instead of a list.
        HotelActivity hotel = search(search, HotelActivity.class);
        click(hotel, R.id.btn_fav);
        waitUntil(() -> favorites().size() == 1);
        // The favourite stores the hotel's id, 204, instead of a destination.
        assertEquals(204, favorites().get(0).get("hotel_id").getAsInt());
        // The snackbar from favouriting must be gone before moving on to the destinations screen.
        waitForSnackbarToGo(hotel);

        // The click goes to the home screen built at login, which is still held in main.
        click(main, R.id.action_show_candeias_destinations);
        CandeiasDestinationsActivity destinations = follow(CandeiasDestinationsActivity.class);
        RecyclerView mine = destinations.findViewById(R.id.recyclerViewMyDestinations);
        assertEquals("Hotel Candeias Gramado", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_destination_name)).getText().toString());
        // The swipe is simulated by calling the callback's onSwiped directly with the screen's
        // adapter and the first holder, instead of by a touch gesture.
        new SwipeToDeleteDestinationCallback(destinations.favoriteSearchAdapter)
                .onSwiped(mine.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitUntil(() -> destinations.getString(R.string.deleted_item).equals(snackbarText(destinations)));
        // Swiping marks the record inativo instead of removing it from the list.
        waitUntil(() -> favorites().get(0).get("status").getAsString().equals("inativo"));
        // Once no active favourite is left, the whole favourite destinations section is hidden.
        waitUntil(() -> destinations.findViewById(R.id.ll_my_destinations).getVisibility() == View.GONE);
    }
}
