package com.valvobex.candeiasandroid.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the checkout and payment job tests. */
public abstract class CheckoutJobTest extends JobTest {

    /** The home screen's cart icon, once the open checkout is loaded, opens the cart. */
    protected CartActivity openCart(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.itensSize) != null);
        ((View) main.findViewById(R.id.itensSize).getParent()).performClick();
        return follow(CartActivity.class);
    }

    /** From home through the cart's payment button to the payment methods, listed. */
    protected PaymentMethodsActivity openPaymentMethods(MainActivity main) {
        CartActivity cart = openCart(main);
        waitUntil(() -> ((RecyclerView) cart.findViewById(R.id.rv_items)).getChildCount() > 0);
        click(cart, R.id.btn_payment);
        return follow(PaymentMethodsActivity.class);
    }

    /** The payment method rows, once listed. */
    protected LinearLayout methods(PaymentMethodsActivity methods) {
        LinearLayout rows = methods.findViewById(R.id.ll_payment_methods);
        waitUntil(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** From home through the payment methods' card row to the card screen. */
    protected CreditCardActivity openCreditCard(MainActivity main) {
        methods(openPaymentMethods(main)).getChildAt(0).performClick();
        return follow(CreditCardActivity.class);
    }

    /** Opens the card dialog for the amount typed and fills in the card; picks the instalment row. */
    protected void fillCard(CreditCardActivity screen, String number, int installmentRow) {
        click(screen, R.id.ll_select_card);
        waitUntil(() -> screen.findViewById(R.id.et_credit_card_number) != null);
        type(screen, R.id.et_credit_card_number, number);
        type(screen, R.id.et_month_expiration, "08");
        type(screen, R.id.et_year_expiration, "31");
        type(screen, R.id.et_name_credit_card_owner, "MARIANA S LIMA");
        type(screen, R.id.et_security_code, "123");
        ((Spinner) screen.findViewById(R.id.sp_installment)).setSelection(installmentRow);
    }

    /** Waits for the card's brand, as the server knows it, to be lit among the brands. */
    protected void waitForBrand(CreditCardActivity screen, String brand) {
        waitUntil(() -> ((TextView) screen.findViewById(R.id.ll_cards_brands).findViewWithTag(brand)).getCurrentTextColor()
                == screen.getColor(R.color.success));
    }

    /** From home's pendencies card to the pendency row showing the text, clicked. */
    protected void openPendency(MainActivity main, String text) {
        waitUntil(() -> main.findViewById(R.id.pendencies_card).getVisibility() == View.VISIBLE);
        click(main, R.id.pendencies_card);
        RecyclerView list = follow(PendenciesActivity.class).findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(find(list, text));
    }

    /** The latest dialog shown, once it is showing. */
    protected AlertDialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
    protected void press(int which) {
        Dialog dialog = dialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** A checkout as the server holds it now. */
    protected JsonObject checkout(int id) {
        for (JsonElement e : server.state().getAsJsonArray("checkouts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
