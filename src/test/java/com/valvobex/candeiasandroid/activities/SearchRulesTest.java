/*
 * Checks the rules a search rests on by driving the search screen through the SearchJobTest
 * helpers and reading the results screens. Prices are not hard-coded: the expected figure comes
 * from stay, a night-by-night sum, formatted with the app's own StringUtils, so a date-dependent
 * weekday mix still gives the right number. Dates are built relative to today with day or Calendar
 * arithmetic, so the tests hold on any run date.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the searches rest on: place, guests and children's ages, sold-out dates, prices by night. */
public class SearchRulesTest extends SearchJobTest {

    /** What a stay costs: a nightly rate, or the weekend rate on Friday and Saturday nights, plus a fixed extra a night. */
    private static double stay(Date start, int nights, double rate, double weekend, double extra) {
        // Each night is priced by the weekday on which it begins.
        Calendar night = Calendar.getInstance();
        night.setTime(start);
        double total = 0;
        // The loop adds one day after each night. For example, starting on a Thursday with 3
        // nights, rate 480, weekend 560 and extra 80 gives 560 + 640 + 640 = 1840.
        for (int i = 0; i < nights; i++, night.add(Calendar.DATE, 1)) {
            int day = night.get(Calendar.DAY_OF_WEEK);
            total += (day == Calendar.FRIDAY || day == Calendar.SATURDAY ? weekend : rate) + extra;
        }
        return total;
    }

    @Test
    public void theScreenRefusesASearchWithoutPlaceOrAChildsAge() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        click(search, R.id.btn_search);
        assertEquals(search.getString(R.string.error_field_required),
                String.valueOf(((TextInputLayout) search.findViewById(R.id.til_destination)).getError()));

        pickDestination(search, "porto", "Porto Seguro, BA");
        click(search, R.id.btn_plus_children);
        click(search, R.id.btn_search);
        waitUntil(() -> snackbarText(search) != null);
        assertEquals(search.getString(R.string.error_children_ages_empty), snackbarText(search));
        // Drains every started intent; each must lack a component, so the refused search opened no
        // screen of the app.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void childrenFillTheRoomAndPayByAge() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "porto", "Porto Seguro, BA");
        // Day 50 to day 53 is three nights, which matches the 3 passed to stay below.
        pickDates(search, day(50), day(53));
        addChild(search, 4);
        addChild(search, 10);
        HotelsActivity hotels = search(search, HotelsActivity.class);

        assertEquals(1, ((RecyclerView) hotels.findViewById(R.id.rv_hotels_recycler)).getAdapter().getItemCount());
        String row = String.join(" ", texts(hotels, R.id.rv_hotels_recycler));
        assertTrue(row, row.contains("Hotel Candeias Porto Seguro"));
        // The expected price is the three nights priced from day 50 with rate 480, weekend 560 and
        // 80 extra a night, formatted as the app formats money.
        assertTrue(row, row.contains(StringUtils.doubleToStringDecimalFormat(stay(day(50), 3, 480, 560, 80))));
    }

    @Test
    public void noRoomForTheGuestsShowsTheEmptyState() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Gramado, RS");
        // Five presses; the message below expects 7 guests, so the screen starts with 2.
        for (int i = 0; i < 5; i++) {
            click(search, R.id.btn_plus);
        }
        HotelsActivity hotels = search(search, HotelsActivity.class);
        assertEquals(0, ((RecyclerView) hotels.findViewById(R.id.rv_hotels_recycler)).getAdapter().getItemCount());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Não encontramos hotéis disponíveis em Gramado, RS"));
        assertTrue(message, message.endsWith("para 7 hóspedes. Faça uma nova pesquisa."));
    }

    @Test
    public void aSoldOutDateOffersTheNextPeriod() {
        Calendar christmasEve = Calendar.getInstance();
        christmasEve.setTime(day(0));
        christmasEve.set(Calendar.MONTH, Calendar.DECEMBER);
        christmasEve.set(Calendar.DAY_OF_MONTH, 24);
        // If that day has passed this year, the next year's is used; today itself is not before
        // day(0), so it is kept.
        if (christmasEve.getTime().before(day(0))) {
            christmasEve.add(Calendar.YEAR, 1);
        }
        Date start = christmasEve.getTime();
        // The stay is one night, and next is the day after it ends.
        christmasEve.add(Calendar.DATE, 1);
        Date end = christmasEve.getTime();
        christmasEve.add(Calendar.DATE, 1);
        Date next = christmasEve.getTime();

        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "porto", "Porto Seguro, BA");
        pickDates(search, start, end);
        HotelsActivity hotels = search(search, HotelsActivity.class);

        assertEquals("1 hotel disponível", hotels.getSupportActionBar().getSubtitle());
        // The subtitle counts one hotel while the list holds four rows, so rows are not one per
        // hotel.
        assertEquals(4, ((RecyclerView) hotels.findViewById(R.id.rv_hotels_recycler)).getAdapter().getItemCount());
        String rows = String.join(" ", texts(hotels, R.id.rv_hotels_recycler));
        // Some row must show next, the day after the stay ends, in the app's date format.
        assertTrue(rows, rows.contains(DateUtils.formatDateToCompleteNewPatternDate(next)));
    }

    @Test
    public void aStayAcrossMonthsIsPricedNightByNight() {
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(day(0));
        lastDay.add(Calendar.MONTH, 2);
        lastDay.set(Calendar.DAY_OF_MONTH, 1);
        // Two months on and back to day 1 gives the first day of the month after next; one day
        // back is the last day of next month. So the three nights end in the following month,
        // whatever the month lengths.
        lastDay.add(Calendar.DATE, -1);
        Date start = lastDay.getTime();
        lastDay.add(Calendar.DATE, 3);

        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "caldas", "Hotel Candeias Caldas Novas");
        pickDates(search, start, lastDay.getTime());
        HotelActivity hotel = search(search, HotelActivity.class);

        assertEquals(StringUtils.doubleToStringDecimalFormat(stay(start, 3, 260, 300, 0)),
                ((TextView) hotel.findViewById(R.id.tv_price)).getText().toString());
        // Nights are shown with two digits.
        assertTrue(((TextView) hotel.findViewById(R.id.tv_guests_daily)).getText().toString().endsWith("03 noites"));
    }

    @Test
    public void aSharedLinkWithoutAMemberAsksForLogin() {
        // No member is logged in, so the shared link goes to home and then on to login.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.hotel-portal.example/hotel/?share=abc"))).setup();
        follow(MainActivity.class);
        nextStarted(LoginActivity.class);
    }
}
