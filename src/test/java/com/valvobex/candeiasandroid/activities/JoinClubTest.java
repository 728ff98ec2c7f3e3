/*
 * Checks that the associate button on the entry screen and the new-customer link on the login
 * screen both start a VIEW intent for the same associate page. nextView waits for the next started
 * intent itself, because a view intent cannot be followed to an activity class.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J2: the entry screen's and the login screen's join links open the associate page. */
public class JoinClubTest extends JobTest {

    private static final String ASSOCIATE_URL = "https://www.sample-resort.example/associe-se";

    /** The next intent the app started (a VIEW intent has no component). */
    private Intent nextView() {
        // A one-element array lets the lambda keep the intent it polls, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent started by the login link.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void associateButtonAndNewCustomerLinkOpenTheAssociatePage() {
        InitScreenActivity entry = Robolectric.buildActivity(InitScreenActivity.class).setup().get();
        click(entry, R.id.btn_associate);
        Intent view = nextView();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ASSOCIATE_URL, view.getDataString());

        click(entry, R.id.btn_login);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.tv_new_customer);
        view = nextView();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ASSOCIATE_URL, view.getDataString());
    }
}
