/*
 * Follows a member from an emptied cart through My Bookings, a booking awaiting payment, its
 * summary and its budget, and on to the cart. It then checks the server's checkouts. The cart is
 * emptied first by removing its single item and confirming, so the item found at the end can only
 * come from the payment step. The number of checkouts counted after login must not grow.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J20: paying a booking adds it to the member's open checkout (reused, not duplicated) and opens the cart. */
public class IntoCartTest extends CheckoutJobTest {

    @Test
    public void payingABookingAddsItToTheOpenCheckout() {
        MainActivity home = logIn("mariana.lima@email.com.br", "Candeias@2024");
        // The checkouts are counted before any change, so the final assert can show that no
        // checkout was added.
        int checkouts = server.state().getAsJsonArray("checkouts").size();
        CartActivity emptied = openCart(home);
        RecyclerView before = emptied.findViewById(R.id.rv_items);
        waitUntil(() -> before.getChildCount() == 1);
        before.getChildAt(0).findViewById(R.id.ib_remove_item).performClick();
        confirm();
        // Waits until checkout 7001 on the server holds no items before going on.
        waitUntil(() -> checkout(7001).getAsJsonArray("itens").size() == 0);

        RecyclerView menu = home.findViewById(R.id.recyclerView);
        // Position 1 is scrolled into view so that the Reservas entry has a laid-out view that
        // find can match.
        menu.scrollToPosition(1);
        waitUntil(() -> find(menu, "Reservas") != null);
        tap(find(menu, "Reservas"));
        MyBookingsActivity bookings = follow(MyBookingsActivity.class);
        RecyclerView list = bookings.findViewById(R.id.rv_bookings);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Rows are scrolled into view one position at a time until one shows Aguardando pagamento,
        // since only laid-out rows can be found; the loop stops after the last position.
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, "Aguardando pagamento") == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(find(list, "Aguardando pagamento"));
        ResumeActivity resume = follow(ResumeActivity.class);
        click(resume, R.id.btn_ok);
        BudgetActivity budget = follow(BudgetActivity.class);
        click(budget, R.id.btn_payment);

        CartActivity cart = follow(CartActivity.class);
        RecyclerView items = cart.findViewById(R.id.rv_items);
        waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1);
        // An equal count shows that the payment reused an existing checkout.
        assertEquals(checkouts, server.state().getAsJsonArray("checkouts").size());
        // The balance must be exactly 1450.0, since the tolerance is zero.
        assertEquals(1450.0, checkout(7001).get("balance").getAsDouble(), 0);
        // The only item of checkout 7001 must reference booking 90412.
        assertEquals("90412", checkout(7001).getAsJsonArray("itens").get(0).getAsJsonObject().get("reference").getAsString());
    }
}
