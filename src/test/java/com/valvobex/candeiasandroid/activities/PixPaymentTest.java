/*
 * Covers paying the cart with Pix against the fake server. In the main flow the Pix screen shows
 * the QR code and the amount while the checkout stays pending; copy and email both use the
 * transaction's emv. Marking the checkout paid in server state then makes a pause and resume lead
 * to success. Other tests show success for a paid Pix without a QR code, and a refusal once a card
 * payment has been made.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J24: pay the cart with Pix; it stays pending until the Pix is paid. */
public class PixPaymentTest extends CheckoutJobTest {

    @Test
    public void pixStaysPendingUntilPaidThenShowsSuccess() {
        PaymentMethodsActivity methods = openPaymentMethods(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        // Row 1 is the Pix method. The neutral button confirms it, after which the server checkout
        // holds the Pix payment read below.
        methods(methods).getChildAt(1).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent intent = nextStarted(PixActivity.class);
        // The intent is replayed into a built PixActivity, whose controller is kept for the pause
        // and resume near the end.
        ActivityController<PixActivity> controller = Robolectric.buildActivity(PixActivity.class, intent).setup();
        PixActivity pix = controller.get();
        waitUntil(() -> ((ImageView) pix.findViewById(R.id.ivAccessCode)).getDrawable() != null);
        assertEquals(StringUtils.doubleToStringDecimalFormat(1450.0), ((TextView) pix.findViewById(R.id.tv_pix_value)).getText().toString());
        assertEquals("pendente", checkout(7001).get("status").getAsString());

        // The emv is read back from server state, so the clipboard and email checks compare with
        // whatever the server generated.
        String emv = checkout(7001).getAsJsonArray("payment_group").get(0).getAsJsonObject()
                .getAsJsonObject("transaction").getAsJsonObject("qr_code").get("emv").getAsString();
        click(pix, R.id.btn_copy_paste);
        assertEquals(emv, ((ClipboardManager) pix.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(pix).clickMenuItem(R.id.action_send_email_pix);
        waitUntil(() -> pix.getString(R.string.successfully_email_sent).equals(snackbarText(pix)));
        JsonObject mail = server.state().getAsJsonArray("outbox").get(0).getAsJsonObject();
        assertEquals("mariana.lima@email.com.br", mail.get("to").getAsString());
        assertEquals(emv, mail.get("text").getAsString());

        JsonArray paid = new JsonArray();
        paid.add(7001);
        server.state().add("paid_pix", paid);
        // The screen is paused and resumed after paid_pix lists 7001, and the test then expects
        // success and a confirmed checkout.
        controller.pause().resume();
        assertNotNull(nextStarted(PaymentSuccessActivity.class).getSerializableExtra("booking_id"));
        assertEquals("confirmado", checkout(7001).get("status").getAsString());
    }

    @Test
    public void aPaidPixWithoutQrCodeShowsSuccess() {
        PaymentMethodsActivity methods = openPaymentMethods(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        methods(methods).getChildAt(1).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent intent = nextStarted(PixActivity.class);
        // qr_code is removed before the activity is built, so the screen starts with a paid Pix
        // and no code to draw, yet still goes to success.
        checkout(7001).getAsJsonArray("payment_group").get(0).getAsJsonObject()
                .getAsJsonObject("transaction").remove("qr_code");
        JsonArray paid = new JsonArray();
        paid.add(7001);
        server.state().add("paid_pix", paid);
        Robolectric.buildActivity(PixActivity.class, intent).setup();
        assertNotNull(nextStarted(PaymentSuccessActivity.class).getSerializableExtra("booking_id"));
    }

    @Test
    public void pixAboveWhatIsLeftToPayIsRefused() {
        server.state().addProperty("approve_cards", true);
        CreditCardActivity card = openCreditCard(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        // With approve_cards set, the card payment goes through, so the checkout holds one payment
        // and the Pix is later measured against what is left.
        type(card, R.id.et_value, "100000");
        fillCard(card, "4111111111111111", 1);
        waitForBrand(card, "visa");
        click(card, R.id.btn_full_screen_dialog_confirm);
        CreditCardActivity again = follow(CreditCardActivity.class);
        shadowOf(again).clickMenuItem(android.R.id.home);
        PaymentMethodsActivity methods = follow(PaymentMethodsActivity.class);
        methods(methods).getChildAt(1).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "O valor informado é maior que o saldo a pagar.".equals(snackbarText(methods)));
        // The refusal adds nothing, so the card payment stays the only entry.
        assertEquals(1, checkout(7001).getAsJsonArray("payment_group").size());
    }
}
