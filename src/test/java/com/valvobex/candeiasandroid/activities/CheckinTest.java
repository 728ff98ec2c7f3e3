/*
 * Walks a booking from the bookings list through its voucher into online check-in, adds a second
 * guest by CPF, sends documents for both guests and confirms. Each document send returns to
 * CheckinActivity, which must be followed again before the next tap, so the activity variable is
 * reassigned each time. The form helpers typeBirthdate, select and sendDocuments are shared by
 * both guests' steps. Finally the server's booking 90405 is read back to check that the check-in
 * date is set and the new guest is stored.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J28: online check-in: a guest added by CPF, every guest's documents sent, check-in confirmed. */
public class CheckinTest extends StayTest {

    @Test
    public void registersTheGuestsAndConfirmsTheCheckin() {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, "Fazer Check-in");
        VoucherActivity voucher = follow(VoucherActivity.class);
        click(voucher, R.id.btn_pre_checkin);
        CheckinActivity checkin = follow(CheckinActivity.class);
        click(checkin, R.id.btn_new_other_guest);

        GuestCheckinActivity form = follow(GuestCheckinActivity.class);
        typeBirthdate(form, "25031988");
        // Position 1 of the document type spinner is what makes the CPF field appear, which the
        // next line waits for.
        select(form, R.id.sp_document_type, 1);
        waitUntil(() -> form.findViewById(R.id.et_cpf).isShown());
        form.findViewById(R.id.et_cpf).requestFocus();
        type(form, R.id.et_cpf, "62841730590");
        // The name is not typed: the form fills it after the CPF is entered, so the test waits
        // until the expected name shows.
        waitUntil(() -> ((TextView) form.findViewById(R.id.et_full_name)).getText().toString().equals("Rafael Costa Almeida"));
        select(form, R.id.sp_gender, 1);
        // Confirming waits until the countries spinner has an adapter, meaning its list has
        // loaded.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.sp_countries)).getAdapter() != null);
        click(form, R.id.btn_confirm_checkin);

        // The first document screen after confirming the form is the new guest's; the existing
        // guest's row is tapped afterwards to send that guest's documents too.
        sendDocuments(follow(GuestDocumentsActivity.class));
        checkin = follow(CheckinActivity.class);
        tap(find(checkin.findViewById(R.id.ll_added_guests), "Mariana"));
        sendDocuments(follow(GuestDocumentsActivity.class));
        checkin = follow(CheckinActivity.class);
        click(checkin, R.id.btn_confirm_checkin);

        CheckinVoucherActivity done = follow(CheckinVoucherActivity.class);
        assertTrue(((TextView) done.findViewById(R.id.tv_booking_number)).getText().toString().contains("90405"));
        assertFalse(booking(90405).get("checkin_online_date").isJsonNull());
        // Index 1 is checked because the added guest is stored after the booking's first guest.
        assertEquals("Rafael Costa Almeida", booking(90405).getAsJsonArray("guests").get(1).getAsJsonObject().get("name").getAsString());
    }

    void typeBirthdate(Activity activity, String digits) {
        EditText birthdate = activity.findViewById(R.id.et_birth_date);
        // The field gets focus before its text is set, the same order a member typing into it
        // would produce.
        birthdate.requestFocus();
        birthdate.setText(digits);
    }

    void select(Activity activity, int spinnerId, int position) {
        // Waits until the adapter holds more entries than the position, e.g. position 1 needs at
        // least two items, so setSelection never targets a row that is not loaded yet.
        waitUntil(() -> ((Spinner) activity.findViewById(spinnerId)).getAdapter().getCount() > position);
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling the main looper lets the selection's listeners run before the caller reads views
        // that depend on them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks RG and attaches a gallery image to the front, then sends. */
    void sendDocuments(GuestDocumentsActivity documents) {
        // The image permission is granted up front so the attach button goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        select(documents, R.id.sp_document_type, 1);
        tap(inRow(documents.findViewById(R.id.ll_person_document_types), "Frente", R.id.btn_attach));
        // The attach tap is expected to start the picker for a result; that intent is kept so the
        // result can be delivered back to it.
        Intent pick = shadowOf(documents).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A drawable resource URI stands in for a gallery image, giving the screen a real image to
        // attach.
        shadowOf(documents).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://" + documents.getPackageName() + "/" + R.drawable.destinos)));
        click(documents, R.id.btn_send_documents);
    }
}
