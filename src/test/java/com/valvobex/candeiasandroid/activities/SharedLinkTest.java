/*
 * Builds a search for the Gramado hotel with dates forty to forty-two days out and a
 * seven-year-old child. It takes the share link from the resulting hotel screen and wraps it in a
 * VIEW intent. It then empties the held search values and launches DeepLinkActivity with that
 * intent. The test expects MainActivity and then HotelActivity to follow, with the hotel name,
 * dates, guest count and child age all rebuilt from the link alone.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J14: a shared search link opens the app, which runs the search it carries. */
public class SharedLinkTest extends SearchJobTest {

    @Test
    public void aSharedLinkRunsItsSearchAgain() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        pickDates(search, day(40), day(42));
        addChild(search, 7);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink(search(search, HotelActivity.class))));
        // Emptying the holder means the asserts below can only pass if the values were restored
        // from the link, not left over from the search just run.
        SearchValuesHolder.getInstance().setSearchValues(null);

        // The package manager must send this VIEW intent to DeepLinkActivity, so the manifest's
        // intent filter has to match the shared URI's scheme, host and path.
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        follow(MainActivity.class);
        HotelActivity hotel = follow(HotelActivity.class);
        assertEquals("Hotel Candeias Gramado", ((android.widget.TextView) hotel.findViewById(R.id.tv_hotel_name)).getText().toString());
        SearchValues values = SearchValuesHolder.getInstance().getSearchValues();
        assertEquals(day(40), values.getStartDate());
        assertEquals(day(42), values.getEndDate());
        assertEquals(Integer.valueOf(2), values.getGuests());
        assertEquals(Arrays.asList(7), values.getChildrenAges());
    }
}
