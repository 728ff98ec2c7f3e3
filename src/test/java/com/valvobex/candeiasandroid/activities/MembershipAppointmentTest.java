/*
 * Goes through the three steps of the membership appointment flow to the refer-a-friend form. One
 * test fills in the form and checks the dialog, the list and the server's stored referral. The
 * other checks that a missing name and a short phone are refused with no request sent. The server
 * state starts with one referral, so counts are compared against that.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.valvobex.candeiasandroid.R;

import java.util.ArrayList;

import org.junit.Test;

/** J37b: refer a friend for one of the member's memberships; the referral then shows in the list. */
public class MembershipAppointmentTest extends MembershipJobTest {

    /**
     * Logs in and walks from the home button through the first and second steps to the third,
     * returning it only once its list has an adapter, which means the referrals were loaded.
     */
    private MembershipAppointmentThirdStepActivity form() {
        MainActivity home = logIn("mariana.lima@email.com.br", "Candeias@2024");
        ArrayList<View> buttons = new ArrayList<>();
        // The home button is found by its visible text, and the first match is clicked.
        home.getWindow().getDecorView().findViewsWithText(buttons, "Agendar atendimento", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        MembershipAppointmentFirstStepActivity first = follow(MembershipAppointmentFirstStepActivity.class);
        click(first, R.id.btn_know_more);
        MembershipAppointmentSecondStepActivity second = follow(MembershipAppointmentSecondStepActivity.class);
        assertEquals("Indique um amigo", text(second, R.id.tv_title));
        click(second, R.id.btn_indicate_friend);
        MembershipAppointmentThirdStepActivity third = follow(MembershipAppointmentThirdStepActivity.class);
        waitUntil(() -> ((RecyclerView) third.findViewById(R.id.rv_membership_appointments)).getAdapter() != null);
        return third;
    }

    /**
     * Counts the referrals the server holds, which is the only way the tests see whether a POST
     * went out.
     */
    private int referrals() {
        return server.state().getAsJsonArray("membership_appointments").size();
    }

    @Test
    public void referAFriendPostsTheReferralAndListsIt() {
        MembershipAppointmentThirdStepActivity third = form();
        RecyclerView list = third.findViewById(R.id.rv_membership_appointments);
        // One referral already exists before the form is used.
        assertNotNull(row(list, "Juliana Martins"));
        type(third, R.id.et_name, "Rafael Teixeira");
        type(third, R.id.et_phone, "(71) 99123-4567");
        type(third, R.id.et_email, "rafael.teixeira@email.com.br");
        click(third, R.id.btn_indicate);
        waitUntil(() -> dialogMessage() != null);
        assertEquals(third.getString(R.string.membership_appointment_added), dialogMessage());
        // The list reloads after the dialog, going from one row to two.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(row(list, "Rafael Teixeira"));
        assertEquals(2, referrals());
        // The new referral is stored against membership 3001, the one the flow was opened for.
        assertEquals(3001, server.state().getAsJsonArray("membership_appointments").get(1).getAsJsonObject()
                .getAsJsonObject("membership").get("id").getAsInt());
    }

    @Test
    public void theFormRefusesAMissingNameAndAShortMobile() {
        MembershipAppointmentThirdStepActivity third = form();
        type(third, R.id.et_phone, "(71) 99123-4567");
        click(third, R.id.btn_indicate);
        // A phone was typed but no name, so the name field must show the required-field error.
        assertEquals(third.getString(R.string.required_field), String.valueOf(((TextInputLayout) third.findViewById(R.id.til_name)).getError()));
        type(third, R.id.et_name, "Rafael Teixeira");
        type(third, R.id.et_phone, "(71) 9912");
        click(third, R.id.btn_indicate);
        assertEquals(third.getString(R.string.invalid_phone), String.valueOf(((TextInputLayout) third.findViewById(R.id.til_phone)).getError()));
        // Still one referral: neither refused attempt reached the server.
        assertEquals(1, referrals());
    }
}
