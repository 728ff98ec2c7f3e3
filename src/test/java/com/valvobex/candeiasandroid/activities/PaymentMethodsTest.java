/*
 * Opens the payment-method list for a checkout whose earlier payments already exceed the cart
 * total, and accepts the dialog that asks for their removal. It then checks the server state and
 * the three method rows, tapping the third to reach an external payment page and the first to
 * reach the card form.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.valvobex.candeiasandroid.R;

/** J22 (and J24b): choose a payment method; payments above the cart's total are removed first. */
public class PaymentMethodsTest extends CheckoutJobTest {

    @Test
    public void removesEarlierPaymentsThenRoutesCardAndPortal() {
        PaymentMethodsActivity screen = openPaymentMethods(logIn("joana.alves@email.com.br", "Escuna#2025"));
        assertEquals("Os pagamentos já lançados passam do total do carrinho. Remova-os para continuar.", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        LinearLayout rows = methods(screen);
        // checkout(7002) reads server state, so an empty payment_group shows that the neutral
        // button removed the payments there and not only on screen.
        assertEquals(0, checkout(7002).getAsJsonArray("payment_group").size());
        assertEquals(3, rows.getChildCount());
        assertEquals("Pix", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_payment_method_name)).getText().toString());

        rows.getChildAt(2).performClick();
        confirm();
        // The third row starts a view intent only after confirm(), and its URL carries an
        // added_user query parameter.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://portal.clube.example/pagamento?added_user=candeias.android", tab.getDataString());

        rows.getChildAt(0).performClick();
        nextStarted(CreditCardActivity.class);
    }
}
