/*
 * Runs a member whose membership awaits confirmation through the online confirmation steps to the
 * final screen, then checks on the server that membership 3004 got a confirmation time. The second
 * step is built with its own controller so that the other test can pause and resume it after the
 * confirmation. That test expects the resumed step to notice the membership is confirmed and to
 * open home.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J39: a membership awaiting confirmation sends its member through the confirmation steps; once
 * confirmed, the server no longer asks. The terms PDF is downloaded, but its rendering needs pdfium's
 * native code, which this host lacks: PDFView logs "load pdf error" and the steps go on.
 */
public class MembershipOnlineConfirmationTest extends MembershipJobTest {

    /**
     * Set by thirdStep and used after the confirmation to pause and resume the second step.
     */
    private ActivityController<MembershipOnlineConfirmationSecondStepActivity> second;

    private MembershipOnlineConfirmationThirdStepActivity thirdStep() {
        // Logging in with this member opens the first confirmation step directly instead of home.
        logIn("fernanda.ribeiro@email.com.br", "Praia2025!");
        MembershipOnlineConfirmationFirstStepActivity first = follow(MembershipOnlineConfirmationFirstStepActivity.class);
        assertEquals("Fernanda Costa Ribeiro", text(first, R.id.tvPersonName));
        assertEquals("Série C - Título 31790", text(first, R.id.tv_series_number));
        click(first, R.id.btn_next);
        // The second step is built from the started intent through Robolectric, not with follow,
        // so a controller is kept for later lifecycle calls.
        second = Robolectric.buildActivity(MembershipOnlineConfirmationSecondStepActivity.class,
                nextStarted(MembershipOnlineConfirmationSecondStepActivity.class)).setup();
        assertEquals("36x de R$ 289,90", text(second.get(), R.id.tv_payment_installment));
        assertEquals("1 - Banco do Brasil", text(second.get(), R.id.tv_bank_name_number_installment));
        click(second.get(), R.id.btn_next);
        return follow(MembershipOnlineConfirmationThirdStepActivity.class);
    }

    /**
     * Finds membership 3004 in the server state and returns its confirmation time, which is JSON
     * null until confirmed; an absent membership fails the test.
     */
    private JsonElement confirmedAt() {
        for (JsonElement e : server.state().getAsJsonArray("memberships")) {
            JsonObject membership = e.getAsJsonObject();
            if (membership.get("id").getAsInt() == 3004) {
                return membership.get("confirmed_online_at");
            }
        }
        throw new AssertionError();
    }

    @Test
    public void membershipOnlineConfirmationRunsTheStepsToTheFinalScreen() {
        MembershipOnlineConfirmationThirdStepActivity third = thirdStep();
        click(third, R.id.btn_confirm);
        MembershipOnlineConfirmationFinalStepActivity done = follow(MembershipOnlineConfirmationFinalStepActivity.class);
        assertFalse(confirmedAt().isJsonNull());
        click(done, R.id.btn_booking);
        nextStarted(HotelAvailabilitySearchActivity.class);
    }

    @Test
    public void aStepResumedOnceConfirmedGoesHome() {
        MembershipOnlineConfirmationThirdStepActivity third = thirdStep();
        click(third, R.id.btn_confirm);
        nextStarted(MembershipOnlineConfirmationFinalStepActivity.class);
        // Resuming the second step makes it check again, and since the membership is now confirmed
        // it must go to home.
        second.pause().resume();
        nextStarted(MainActivity.class);
    }
}
