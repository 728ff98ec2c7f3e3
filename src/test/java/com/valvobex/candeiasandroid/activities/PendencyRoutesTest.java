/*
 * Checks where each pendency row leads when tapped. The pendencies helper appends pendencies of
 * the given types to server state, logs in, opens the list from the home card and returns it, and
 * that list stays the origin for every later tap in a test. Seeded rows route to check-in,
 * consumption, payment plan, boleto and Pix screens. Added types fall back to home, show a dialog
 * leading to contact, or show an unavailable message.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J30 rules: each pendency type leads where PendenciesAdapter sends it. */
public class PendencyRoutesTest extends StayTest {

    /**
     * Each added pendency belongs to user 101 with reference 90398. Its description "Pendência
     * <type>" is the text the tests tap by, and conteudo_completo is what the contributor dialog
     * must show.
     */
    private PendenciesActivity pendencies(String... extraTypes) {
        for (String type : extraTypes) {
            JsonObject pendency = new JsonObject();
            pendency.addProperty("usuario_id", 101);
            pendency.addProperty("tipo", type);
            pendency.addProperty("referencia", 90398);
            pendency.addProperty("descricao", "Pendência " + type);
            pendency.addProperty("valor", "R$ 0,00");
            pendency.addProperty("conteudo_completo", "Atualize seus dados de contribuinte.");
            server.state().getAsJsonArray("pendencies").add(pendency);
        }
        MainActivity home = logIn(MARIANA, MARIANA_PASSWORD);
        waitUntil(() -> home.findViewById(R.id.pendencies_card).isShown());
        click(home, R.id.pendencies_card);
        return follow(PendenciesActivity.class);
    }

    @Test
    public void checkinPendenciesOpenTheCheckinOrHomeWithoutOnlineCheckin() {
        PendenciesActivity list = pendencies("check-in");
        // The seeded check-in pendency of booking 90405 opens check-in, while the added one, with
        // reference 90398, is expected to have no online check-in and falls back to home.
        tapRow(list, R.id.recyclerView, "reserva 90405");
        follow(CheckinActivity.class);
        tapRow(list, R.id.recyclerView, "Pendência check-in");
        nextStarted(MainActivity.class);
    }

    @Test
    public void paymentAndContactPendenciesOpenTheirScreens() {
        PendenciesActivity list = pendencies("contribuinte", "seguro");
        tapRow(list, R.id.recyclerView, "Consumo no hotel");
        nextStarted(ConsumptionActivity.class);
        tapRow(list, R.id.recyclerView, "Mensalidade de março");
        nextStarted(PaymentPlanActivity.class);

        // The contributor type shows an alert with the pendency's conteudo_completo, and its
        // positive button leads on to the contact screen.
        tapRow(list, R.id.recyclerView, "Pendência contribuinte");
        ShadowAlertDialog contributor = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Atualize seus dados de contribuinte.", contributor.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(ContactActivity.class);

        tapRow(list, R.id.recyclerView, "Pendência seguro");
        // The insurance type opens a dialog instead of a screen; its text is read from the
        // standard android.R.id.message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(list.getString(R.string.unavailable_pendency_payment), message.getText().toString());
    }

    @Test
    public void boletoPendencyShowsTheItemsAndCopiesTheDigitableLine() {
        tapRow(pendencies(), R.id.recyclerView, "Boleto nº 10473");
        BoletoCheckoutActivity boleto = follow(BoletoCheckoutActivity.class);
        // The displayed line and the copied text are checked against different expected strings,
        // so copying does not simply take the view's text.
        assertEquals("34191.79001 01043.510047 91020.150008 4 10310000038990",
                ((TextView) boleto.findViewById(R.id.tv_boleto_code)).getText().toString());
        waitUntil(() -> texts(boleto.findViewById(R.id.recyclerView)).contains("Parcela 4/12 do título 3001"));
        click(boleto, R.id.btn_copy_code);
        assertEquals("34191790010104351004791020150008410310000038990", ((ClipboardManager) boleto
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pixPendencyShowsTheSummaryThenOpensThePix() {
        // Turns the first server checkout into a pending Pix: a payment of 1450.0 whose
        // transaction holds a qr_code with an emv, plus status pendente and an expiry. The test
        // relies on these to make the list offer a Pix row for checkout 7001.
        JsonObject checkout = server.state().getAsJsonArray("checkouts").get(0).getAsJsonObject();
        JsonObject qrCode = new JsonObject();
        qrCode.addProperty("emv", "00020126000070015204000053039865406");
        JsonObject transaction = new JsonObject();
        transaction.add("qr_code", qrCode);
        JsonObject payment = new JsonObject();
        payment.addProperty("id", 1);
        payment.addProperty("amount", 1450.0);
        payment.add("transaction", transaction);
        checkout.getAsJsonArray("payment_group").add(payment);
        checkout.addProperty("status", "pendente");
        checkout.addProperty("pix_expires", "2030-07-01 10:00:00");

        tapRow(pendencies(), R.id.recyclerView, "Pix do checkout 7001");
        PixResumeActivity resume = follow(PixResumeActivity.class);
        assertTrue(((TextView) resume.findViewById(R.id.tv_description)).getText().toString().contains("01/07/2030"));
        waitUntil(() -> texts(resume.findViewById(R.id.recyclerView)).contains(
                "Reserva 90412 · Hotel Candeias Porto Seguro · 12/07/2030 a 15/07/2030"));
        click(resume, R.id.btn_pay_with_pix);
        Intent pix = nextStarted(PixActivity.class);
        // The checkout id arrives as a serializable extra, compared here as the boxed Integer
        // 7001.
        assertEquals(7001, pix.getSerializableExtra("pix_checkout_id"));
    }
}
