/*
 * Exercises the rating prompt, whose state lives in the "app_rater" preferences. Each test logs in
 * and opens a screen that may show the prompt, answers through the dialog buttons, then checks the
 * stored keys or whether a later screen asks again. The prompt is recognised by comparing the
 * shown dialog's message with the are_u_enjoying_the_app string. The reminder day is stored as
 * dd/MM/yyyy text in the default locale, so the tests build that text the same way and write it
 * straight into the preferences to move the reminder.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvobex.candeiasandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J50c: after a payment the app asks for a rating; "rate now" opens the store, "later" asks again
 * in seven days, "no thanks" never again. GenericPaymentSuccessActivity is the screen the payment
 * tasks open on success.
 */
public class RaterTest extends HelpJobTest {

    @Test
    public void afterPaymentRateNowOpensTheStoreAndStopsAsking() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        // Logging in alone, before any payment screen opens, must not show the prompt.
        assertNotEquals(asked(), dialogMessage());
        Robolectric.buildActivity(GenericPaymentSuccessActivity.class).setup();
        assertEquals(asked(), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive answer must start an activity, and that intent's data is compared with the
        // store link built from the package name.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        // With a default of true, this passes only when the key is actually stored and holds
        // false.
        assertFalse(prefs().getBoolean("dont_show_again", true));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotEquals(asked(), dialogMessage());
    }

    @Test
    public void laterAsksAgainOnTheSeventhDayAndNoThanksNeverAgain() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        Robolectric.buildActivity(GenericPaymentSuccessActivity.class).setup();
        press(DialogInterface.BUTTON_NEGATIVE);
        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        // Today plus seven days, formatted with the same pattern and locale, must equal the stored
        // reminder text.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(inAWeek.getTime()), prefs().getString("date_to_call", ""));
        Robolectric.buildActivity(GenericPaymentSuccessActivity.class).setup();
        // While the reminder is a week away, another payment screen stays silent.
        assertNotEquals(asked(), dialogMessage());

        // commit writes synchronously, so the MainActivity built next already reads today as the
        // reminder day.
        prefs().edit().putString("date_to_call", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime())).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(asked(), dialogMessage());
        // The neutral answer is the one after which no later opening asks.
        press(DialogInterface.BUTTON_NEUTRAL);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotEquals(asked(), dialogMessage());
    }

    @Test
    public void laterAsksOnTheNextOpeningEvenAfterTheReminderDay() {
        logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        assertNotEquals(asked(), dialogMessage());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A reminder day already past still makes the next opening ask, not only a day equal to
        // today.
        prefs().edit().putString("date_to_call", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yesterday.getTime())).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(asked(), dialogMessage());
    }

    private static String asked() {
        return RuntimeEnvironment.getApplication().getString(R.string.are_u_enjoying_the_app);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0);
    }
}
