/*
 * Walks a visitor signed in by credential and CPF through the search, the hotel and the Standard
 * class. Because this visitor has no member login, the class's next step opens the login screen.
 * Logging in there must lead on to the booking screen.
 */
package com.valvobex.candeiasandroid.activities;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J3 from a room class: a visitor who picks a class logs in and goes on to book it. */
public class LoginToBookTest extends BookingJobTest {

    @Test
    public void loginFromAClassGoesOnToTheBooking() {
        InitScreenActivity entry = Robolectric.buildActivity(InitScreenActivity.class).setup().get();
        click(entry, R.id.btn_accredited_area);
        AccreditedLoginActivity accredited = follow(AccreditedLoginActivity.class);
        type(accredited, R.id.credential, "40215");
        // The CPF is typed with its mask here, while the hotel page test types it as digits only.
        type(accredited, R.id.cpf, "740.318.265-08");
        click(accredited, R.id.btn_access);
        HotelAvailabilitySearchActivity search = openSearch(follow(MainActivity.class));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        pickDates(search, day(30), day(33));
        HotelActivity hotel = search(search, HotelActivity.class);
        click(hotel, R.id.btn_classes);
        ClassesActivity classes = follow(ClassesActivity.class);
        // The class rows load after the screen opens, so the test waits for the Standard row
        // before tapping it.
        waitUntil(() -> find(classes.findViewById(R.id.rv_hotel_classes), "Standard") != null);
        tap(find(classes.findViewById(R.id.rv_hotel_classes), "Standard"));
        click(follow(ClassActivity.class), R.id.btn_next);

        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.email, RICARDO);
        type(login, R.id.password, RICARDO_PASSWORD);
        click(login, R.id.email_sign_in_button);
        // Reaching BookActivity is the whole check: the login must carry on to the booking started
        // from the class.
        follow(BookActivity.class);
    }
}
