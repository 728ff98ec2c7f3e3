/*
 * Opens the in-hotel consumption pendency, selects both of its rows and pays. The expected items
 * and balance are then checked against checkout 7001 as the server holds it, while the cart screen
 * must list the same three items.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J31: the pendency "consumo" lists the stay's consumption; the chosen items go to the cart. */
public class ConsumptionTest extends CheckoutJobTest {

    @Test
    public void chosenConsumptionGoesToTheCart() {
        openPendency(logIn("mariana.lima@email.com.br", "Candeias@2024"), "Consumo no hotel");
        ConsumptionActivity screen = follow(ConsumptionActivity.class);
        LinearLayout rows = screen.findViewById(R.id.ll_consumption);
        // Exactly two consumption items are expected for this stay.
        assertEquals(2, rows.getChildCount());
        // The click goes to each row's inner ll_row view, which is the part that selects the item.
        rows.getChildAt(0).findViewById(R.id.ll_row).performClick();
        rows.getChildAt(1).findViewById(R.id.ll_row).performClick();
        click(screen, R.id.btn_pay);

        CartActivity cart = follow(CartActivity.class);
        RecyclerView items = cart.findViewById(R.id.rv_items);
        // Three items means the two consumption items joined one already in checkout 7001.
        JsonArray itens = checkout(7001).getAsJsonArray("itens");
        assertEquals(3, itens.size());
        waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 3);
        assertEquals("8101", itens.get(1).getAsJsonObject().get("reference").getAsString());
        assertEquals(37.5, itens.get(1).getAsJsonObject().get("price").getAsDouble(), 0);
        // The balance is the existing 1450 plus the two items, 37.5 and 136, which gives 1623.5
        // within 0.001.
        assertEquals(1450 + 37.5 + 136, checkout(7001).get("balance").getAsDouble(), 0.001);
    }
}
