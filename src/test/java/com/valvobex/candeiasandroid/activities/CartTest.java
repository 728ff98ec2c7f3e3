/*
 * Checks the cart of the member's open checkout. The single item and its total are listed, and
 * removing the item empties the server's checkout 7001. Cancelling from the menu then marks that
 * checkout cancelled and returns to the home screen.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.StringUtils;

import org.junit.Test;

/** J21: the cart lists the open checkout's items; remove one; cancel the whole checkout. */
public class CartTest extends CheckoutJobTest {

    @Test
    public void listsRemovesAndCancels() {
        CartActivity cart = openCart(logIn("mariana.lima@email.com.br", "Candeias@2024"));
        RecyclerView items = cart.findViewById(R.id.rv_items);
        waitUntil(() -> items.getChildCount() == 1);
        assertEquals(StringUtils.doubleToStringDecimalFormat(1450.0), ((TextView) cart.findViewById(R.id.tv_total)).getText().toString());

        items.getChildAt(0).findViewById(R.id.ib_remove_item).performClick();
        // Removal and cancellation each need confirming in a dialog first.
        confirm();
        waitUntil(() -> "Item removido com sucesso!".equals(snackbarText(cart)));
        waitUntil(() -> items.getChildCount() == 0);
        assertEquals(0, checkout(7001).getAsJsonArray("itens").size());
        // The removal snackbar is let go before the menu is used.
        waitForSnackbarToGo(cart);

        shadowOf(cart).clickMenuItem(R.id.action_cancel);
        confirm();
        MainActivity main = follow(MainActivity.class);
        // The success message shows on the home screen, not on the cart.
        waitUntil(() -> cart.getString(R.string.success_deleted_checkout).equals(snackbarText(main)));
        assertEquals("cancelado", checkout(7001).get("status").getAsString());
    }
}
