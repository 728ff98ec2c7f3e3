/*
 * Pays checkout 7001 by card through the shared checkout helpers. The first test splits the
 * balance across two cards, after a refusal the server controls through its approve_cards flag.
 * The second test shows that an amount above the balance is not accepted and that an unknown card
 * number is rejected. Results are read from the checkout's payment_group and status on the server.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.math.BigInteger;

import org.junit.Test;

/** J23: pay the cart with credit cards, in split amounts and instalments. */
public class CreditCardPaymentTest extends CheckoutJobTest {

    /**
     * The refusal message shown when the server does not approve the card.
     */
    private static final String REFUSED = "Pagamento não aprovado pela operadora do cartão.";

    @Test
    public void twoCardsPayTheCartAndCloseIt() {
        CreditCardActivity first = openCreditCard(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        // Typing 100000 gives an amount of 1000.00, as the stored payment of 1000.0 confirms.
        type(first, R.id.et_value, "100000");
        fillCard(first, "4111111111111111", 3);
        // Instalment row 3 reads 3 x 333.33, that is 1000 split into three.
        assertEquals("3 x " + StringUtils.doubleToStringDecimalFormat(333.33),
                ((Spinner) first.findViewById(R.id.sp_installment)).getSelectedItem().toString());
        waitForBrand(first, "visa");
        click(first, R.id.btn_full_screen_dialog_confirm);
        waitUntil(() -> REFUSED.equals(snackbarText(first)));
        // A refused card leaves no payment recorded on the checkout.
        assertEquals(0, checkout(7001).getAsJsonArray("payment_group").size());

        // Flipping the server's approve_cards flag lets the same filled-in card be sent again and
        // succeed.
        server.state().addProperty("approve_cards", true);
        click(first, R.id.btn_full_screen_dialog_confirm);
        CreditCardActivity second = follow(CreditCardActivity.class);
        // The second card screen shows the rest of the balance: 1450 minus the 1000 already paid
        // leaves 450.
        assertEquals(StringUtils.doubleToStringDecimalFormat(450.0), ((TextView) second.findViewById(R.id.tv_balance)).getText().toString());
        fillCard(second, "5555444433331111", 1);
        waitForBrand(second, "mastercard");
        click(second, R.id.btn_full_screen_dialog_confirm);

        PaymentSuccessActivity success = follow(PaymentSuccessActivity.class);
        assertEquals(BigInteger.valueOf(90412), success.getIntent().getSerializableExtra("booking_id"));
        assertEquals("confirmado", checkout(7001).get("status").getAsString());
        JsonArray payments = checkout(7001).getAsJsonArray("payment_group");
        assertEquals(1000.0, payments.get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        assertEquals(3, payments.get(0).getAsJsonObject().get("installments").getAsInt());
        assertEquals(450.0, payments.get(1).getAsJsonObject().get("amount").getAsDouble(), 0);
    }

    @Test
    public void unknownBrandAndAmountAboveTheBalanceAreRefused() {
        CreditCardActivity screen = openCreditCard(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        EditText value = screen.findViewById(R.id.et_value);
        String balance = value.getText().toString();
        type(screen, R.id.et_value, "200000");
        // Typing 200000, i.e. 2000.00, is above the balance, so the field must keep its previous
        // value.
        assertEquals(balance, value.getText().toString());

        fillCard(screen, "9999888877776666", 1);
        click(screen, R.id.btn_full_screen_dialog_confirm);
        waitUntil(() -> screen.getString(R.string.credit_card_invalid).equals(snackbarText(screen)));
        // The checkout status stays iniciado after the rejection, so nothing was charged.
        assertEquals("iniciado", checkout(7001).get("status").getAsString());
    }
}
