/*
 * Exercises the instalment plan in two ways. From a pendency, the test picks the first instalment,
 * pays to reveal and copy its boleto line, then sends it to the cart, whose second server item
 * must be that instalment. From a boleto push extra handed straight to home, the screen must
 * render the line of the named instalment.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J33: the payment plan (pendency "parcelas") puts instalments in the cart; a boleto push shows its line. */
public class PaymentPlanTest extends CheckoutJobTest {

    /**
     * Expected line of the first instalment, compared with both the shown text and the clipboard,
     * so the copy button must copy exactly what the view displays.
     */
    private static final String LINE = "34191790010104351004791020150008110010000038990";

    @Test
    public void lateInstalmentShowsItsBoletoAndGoesToTheCart() {
        openPendency(logIn("mariana.lima@email.com.br", "Candeias@2024"), "Mensalidade de março");
        PaymentPlanActivity plan = follow(PaymentPlanActivity.class);
        LinearLayout installments = plan.findViewById(R.id.ll_installments);
        // The instalment rows arrive asynchronously, so the test polls until at least one exists
        // before tapping the first row's ll_row.
        waitUntil(() -> installments != null && installments.getChildCount() > 0);
        installments.getChildAt(0).findViewById(R.id.ll_row).performClick();
        click(plan, R.id.btn_pay);

        waitUntil(() -> plan.findViewById(R.id.tv_code_boleto) != null);
        assertEquals(LINE, ((TextView) plan.findViewById(R.id.tv_code_boleto)).getText().toString());
        click(plan, R.id.btn_copy_code);
        assertEquals(LINE, ((ClipboardManager) plan.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        click(plan, R.id.btn_payment);
        CartActivity cart = follow(CartActivity.class);
        RecyclerView items = cart.findViewById(R.id.rv_items);
        // Two adapter items means the instalment joined one item already in the cart; only then is
        // the server checkout read, where index 1 holds the added instalment.
        waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        JsonObject item = checkout(7001).getAsJsonArray("itens").get(1).getAsJsonObject();
        assertEquals("parcela", item.get("type").getAsString());
        assertEquals("6103", item.get("reference").getAsString());
        assertEquals(389.9, item.get("price").getAsDouble(), 0);
    }

    @Test
    public void boletoPushShowsTheInstalmentsLine() {
        logIn("mariana.lima@email.com.br", "Candeias@2024");
        // The data extra is a JSON string: click_action selects the boleto view, and
        // installment_id picks which instalment's line appears, here a different one from LINE.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("data",
                "{\"click_action\": \"boleto_infos\", \"message_id\": \"m-77\", \"membership_id\": \"3001\", \"installment_id\": \"6104\"}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        waitUntil(() -> home.findViewById(R.id.tv_code_boleto) != null);
        assertEquals("34191790010104351004791020150008410310000038990", ((TextView) home.findViewById(R.id.tv_code_boleto)).getText().toString());
    }
}
