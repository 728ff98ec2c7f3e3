/*
 * Opens a confirmed booking's voucher, removes one guest and adds a dependent through the
 * manage-guests screen, and checks the voucher and the server booking afterwards.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvobex.candeiasandroid.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J27: a booking's guests are removed and added, and the voucher then lists them. */
public class ManageGuestsTest extends StayTest {

    @Test
    public void removesAndAddsGuestsAndTheVoucherListsThem() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, "Confirmada");
        VoucherActivity voucher = follow(VoucherActivity.class);
        click(voucher, R.id.btn_manage_guests);
        ManageGuestsActivity manage = follow(ManageGuestsActivity.class);

        tap(inRow(manage.findViewById(R.id.ll_added_guests), "Ana Paula Lima", R.id.btn_remove_guest));
        // Each change reopens the manage-guests screen, so the new instance is followed before the
        // snackbar is read.
        ManageGuestsActivity afterRemoval = follow(ManageGuestsActivity.class);
        waitUntil(() -> snackbarText(afterRemoval) != null);
        assertEquals(afterRemoval.getString(R.string.success_removed_guest), snackbarText(afterRemoval));
        assertEquals(null, find(afterRemoval.findViewById(R.id.ll_added_guests), "Ana Paula Lima"));
        // The removal snackbar must be gone first, or the next wait could match it instead of the
        // one for the addition.
        waitForSnackbarToGo(afterRemoval);

        tap(inRow(afterRemoval.findViewById(R.id.ll_dependents), "Henrique Barros Lima", R.id.btn_add_guest));
        ManageGuestsActivity afterAdding = follow(ManageGuestsActivity.class);
        waitUntil(() -> snackbarText(afterAdding) != null);
        assertEquals(afterAdding.getString(R.string.success_guest_added), snackbarText(afterAdding));

        // The home menu item returns to the voucher, which is reloaded with the new guest list.
        afterAdding.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        VoucherActivity updated = follow(VoucherActivity.class);
        List<String> guests = texts(updated.findViewById(R.id.ll_guests));
        assertEquals("[Mariana Souza Lima, Henrique Barros Lima]", guests.toString());
        // The added guest is the booking's second entry on the server, typed as a dependent
        // because he was picked from the dependents list.
        assertEquals("dependente", booking(90398).getAsJsonArray("guests").get(1).getAsJsonObject().get("guest_type").getAsString());
    }
}
