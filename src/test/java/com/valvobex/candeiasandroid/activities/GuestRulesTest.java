/*
 * Exercises guest rules on a booking's voucher: adding a guest to a confirmed booking, and the
 * pre-check-in guest form with its document upload. The voucher helper opens My Bookings as
 * Mariana, taps the row that shows the given status and follows to the voucher. Each test walks
 * one flow, checks the refusal message shown in a snackbar, and checks that the server's state was
 * not changed.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J27/J28 rules: a guest without a place, a CPF with another birth date, documents incomplete. */
public class GuestRulesTest extends StayTest {

    /**
     * Both tests depend on the seeded bookings holding a row with the status text they pass.
     */
    private VoucherActivity voucher(String status) {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, status);
        return follow(VoucherActivity.class);
    }

    @Test
    public void aChildWithoutAPlaceIsRefused() {
        click(voucher("Confirmada"), R.id.btn_manage_guests);
        ManageGuestsActivity manage = follow(ManageGuestsActivity.class);
        click(manage, R.id.btn_new_other_guest);
        type(manage, R.id.act, "Lucas Souza Lima");
        ((Spinner) manage.findViewById(R.id.sp_gender)).setSelection(1);
        type(manage, R.id.et_birth_date, "01012022");
        click(manage, R.id.btn_confirm);
        waitUntil(() -> snackbarText(manage) != null);
        // The message states the age the child will have on the check-in date, so it depends on
        // that booking's dates in the server data.
        assertEquals("A reserva não tem vaga para criança: Lucas Souza Lima terá 8 anos na data de entrada.", snackbarText(manage));
        // Booking 90398 must still hold two guests, which shows the refused child was not stored.
        assertEquals(2, booking(90398).getAsJsonArray("guests").size());
    }

    @Test
    public void aCpfWithAnotherBirthdateIsRefusedAndDocumentsNeedTypeAndImage() {
        click(voucher("Fazer Check-in"), R.id.btn_pre_checkin);
        CheckinActivity checkin = follow(CheckinActivity.class);
        click(checkin, R.id.btn_new_other_guest);
        GuestCheckinActivity form = follow(GuestCheckinActivity.class);
        EditText birthdate = form.findViewById(R.id.et_birth_date);
        birthdate.requestFocus();
        // The birth date is set before the CPF, so the CPF lookup has a date to compare against.
        birthdate.setText("01011990");
        ((Spinner) form.findViewById(R.id.sp_document_type)).setSelection(1);
        // Choosing document type 1 brings up the CPF field, and the wait covers its becoming
        // shown.
        waitUntil(() -> form.findViewById(R.id.et_cpf).isShown());
        form.findViewById(R.id.et_cpf).requestFocus();
        type(form, R.id.et_cpf, "62841730590");
        waitUntil(() -> snackbarText(form) != null);
        assertEquals("A data de nascimento não confere com o CPF informado.", snackbarText(form));
        // The full name stays empty, so nothing from the mismatched CPF was filled into the form.
        assertEquals("", ((EditText) form.findViewById(R.id.et_full_name)).getText().toString());
        // The old snackbar must be gone first; otherwise the later snackbarText checks could match
        // the stale message.
        waitForSnackbarToGo(form);

        // Back on the check-in screen, this opens the documents of the added guest whose entry
        // shows Mariana.
        tap(find(checkin.findViewById(R.id.ll_added_guests), "Mariana"));
        GuestDocumentsActivity documents = follow(GuestDocumentsActivity.class);
        click(documents, R.id.btn_send_documents);
        // A send with no document type chosen is refused first with the fill-document-type
        // message.
        waitUntil(() -> documents.getString(R.string.fill_document_type).equals(snackbarText(documents)));
        waitForSnackbarToGo(documents);
        ((Spinner) documents.findViewById(R.id.sp_document_type)).setSelection(1);
        click(documents, R.id.btn_send_documents);
        // With a type chosen but no image attached, the send is refused with the attach-required
        // message.
        waitUntil(() -> documents.getString(R.string.attach_document_required).equals(snackbarText(documents)));
        // The server state has no person_documents entry, so neither refused send stored
        // documents.
        assertFalse(server.state().has("person_documents"));
    }
}
