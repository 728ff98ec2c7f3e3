/*
 * Drives an unpaid booking from the member's bookings list to its budget, applies each kind of
 * benefit from its tab, and checks both the balance shown and the payment the test server
 * recomputed. Applying or removing a benefit reopens the budget screen, so each step follows the
 * new BudgetActivity instead of reusing the old one. The payment helper reads booking 90412
 * straight from the server state, so the screen and the server can be compared after every change.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CreditsFragment;
import com.valvobex.candeiasandroid.fragments.DeductionFragment;
import com.valvobex.candeiasandroid.fragments.DeductionVoucherFragment;
import com.valvobex.candeiasandroid.fragments.FreeDailyFragment;
import com.valvobex.candeiasandroid.util.StringUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J19: the booking's budget: a benefit of the member applied, then removed, the balance recomputed by the server. */
public class BudgetBenefitsTest extends BookingJobTest {

    /** Mariana's unpaid booking 90412 (R$ 1.450,00), from her bookings to its budget. */
    BudgetActivity openBudget() {
        // Logs in as the member who holds booking 90412; the drawer's bookings item then opens the
        // list.
        MainActivity home = logIn("mariana.lima@email.com.br", "Candeias@2024");
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.i_bookings, 0);
        MyBookingsActivity screen = follow(MyBookingsActivity.class);
        View list = screen.findViewById(R.id.rv_bookings);
        waitUntil(() -> {
            // Each poll measures and lays out the list at a fixed 1080 by 8000 size, which binds
            // its rows so find can reach the row with the awaiting-payment status once the list
            // has loaded.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            return find(list, "Aguardando pagamento") != null;
        });
        tap(find(list, "Aguardando pagamento"));
        ResumeActivity resume = follow(ResumeActivity.class);
        // Confirming the summary leads on to the budget screen.
        click(resume, R.id.btn_ok);
        return follow(BudgetActivity.class);
    }

    /** The view of the budget tab that shows the fragment of the class given. */
    View tab(BudgetActivity budget, Class<?> fragment) {
        ViewPager pager = budget.findViewById(R.id.budget);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (fragment.isInstance(tabs.getItem(i))) {
                // The page is selected and the main looper idled so the fragment's view exists
                // when it is returned; a fragment class with no tab fails the test with an
                // AssertionError.
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return tabs.getItem(i).getView();
            }
        }
        throw new AssertionError("no tab " + fragment.getSimpleName());
    }

    /** Uses the tab's benefit, checks the balance the server computed, removes it and checks the balance is back. */
    BudgetActivity applyAndRemove(BudgetActivity budget, View use, double balance, String key, int remove) {
        use.performClick();
        budget = follow(BudgetActivity.class);
        // The balance is checked twice: as formatted on screen and as the number in the server's
        // payment.
        assertEquals(StringUtils.doubleToStringDecimalFormat(balance), balance(budget));
        assertEquals(balance, payment().get("balance").getAsDouble(), 0.001);
        // The benefit's field in the payment must be set, meaning neither JSON null nor written as
        // 0.
        assertTrue(key, !payment().get(key).isJsonNull() && !"0".equals(payment().get(key).toString()));
        budget = remove(budget, remove);
        // After removal, the balance returns to the booking's full 1450.
        assertEquals(StringUtils.doubleToStringDecimalFormat(1450.0), balance(budget));
        return budget;
    }

    String balance(BudgetActivity budget) {
        return ((TextView) budget.findViewById(R.id.tv_balance)).getText().toString();
    }

    JsonObject payment() {
        for (JsonElement e : server.state().getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 90412) {
                return e.getAsJsonObject().getAsJsonObject("payment");
            }
        }
        return null;
    }

    /** Confirms the removal of a benefit and follows the budget it reopens. */
    BudgetActivity remove(BudgetActivity budget, int button) {
        click(budget, button);
        // The removal asks for confirmation in an alert, and its positive button confirms it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(BudgetActivity.class);
    }

    @Test
    public void pointsAreUsedAndGivenBack() {
        BudgetActivity budget = openBudget();
        assertEquals(StringUtils.doubleToStringDecimalFormat(1450.0), balance(budget));
        View points = tab(budget, com.valvobex.candeiasandroid.fragments.PointsFragment.class);
        // The points field starts filled with the member's full 1050 points.
        assertEquals("1050", ((TextView) points.findViewById(R.id.et_value)).getText().toString());
        points.findViewById(R.id.btn_use).performClick();

        budget = follow(BudgetActivity.class);
        // Using 1050 points takes 525 off: 1450 − 925 = 525.
        assertEquals(StringUtils.doubleToStringDecimalFormat(925.0), balance(budget));
        assertEquals("1050", ((TextView) budget.findViewById(R.id.tv_points_deductions)).getText().toString());
        assertEquals(1050, payment().get("ticket_total").getAsInt());

        budget = remove(budget, R.id.btn_remove_points);
        assertEquals(StringUtils.doubleToStringDecimalFormat(1450.0), balance(budget));
        assertEquals(0, payment().get("ticket_total").getAsInt());
    }

    @Test
    public void pointsTypedOverTheWholeAmountAreKeptAndUsed() {
        BudgetActivity budget = openBudget();
        View points = tab(budget, com.valvobex.candeiasandroid.fragments.PointsFragment.class);
        TextView value = points.findViewById(R.id.et_value);
        ((Editable) value.getText()).replace(0, value.length(), "500");
        assertEquals("500", value.getText().toString());
        points.findViewById(R.id.btn_use).performClick();

        budget = follow(BudgetActivity.class);
        assertEquals("500", ((TextView) budget.findViewById(R.id.tv_points_deductions)).getText().toString());
        assertEquals(500, payment().get("ticket_total").getAsInt());
    }

    @Test
    public void aVoucherWithALongFractionShowsItsWholePercentage() {
        // The first voucher of the first benefits entry is given a percentage with a long
        // fraction.
        server.state().getAsJsonArray("booking_benefits").get(0).getAsJsonObject()
                .getAsJsonArray("vouchers").get(0).getAsJsonObject().addProperty("percentage", 33.333333333333336);
        BudgetActivity budget = openBudget();
        View voucher = tab(budget, DeductionVoucherFragment.class);
        ((TextView) voucher.findViewById(R.id.et_value)).setText("FERIAS15");
        voucher.findViewById(R.id.btn_use).performClick();

        budget = follow(BudgetActivity.class);
        // 33.333333333333336% of 1450 is about 483.33; the amount is shown rounded while the
        // percentage keeps every digit.
        assertEquals(StringUtils.doubleToStringDecimalFormat(483.33) + " (33,333333333333336%)",
                ((TextView) budget.findViewById(R.id.tv_deduction)).getText().toString());
    }

    /** J20: free dailies and points that cover the whole booking confirm it through the closure, with nothing to pay. */
    @Test
    public void aBookingTheBenefitsCoverIsConfirmedWithoutPayment() {
        // Mariana's earlier cart cancelled: the budget's checkout is then a new, empty one, which it closes at once.
        server.state().getAsJsonArray("checkouts").get(0).getAsJsonObject().addProperty("status", "cancelado");
        BudgetActivity budget = openBudget();
        // Read more shows the free daily choices, and the looper is idled so the option button
        // exists before it is clicked.
        tab(budget, FreeDailyFragment.class).findViewById(R.id.btn_read_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        budget.findViewById(R.id.rb_button).performClick();
        budget.findViewById(R.id.btn_choose_benefit).performClick();
        budget = follow(BudgetActivity.class);
        tab(budget, com.valvobex.candeiasandroid.fragments.PointsFragment.class).findViewById(R.id.btn_use).performClick();
        budget = follow(BudgetActivity.class);
        // Free dailies followed by points bring the balance to zero.
        assertEquals(StringUtils.doubleToStringDecimalFormat(0.0), balance(budget));

        // With nothing left to pay, the payment button leads straight to the success screen, and
        // the server's payment records a zero balance and an invoice.
        click(budget, R.id.btn_payment);
        follow(PaymentSuccessActivity.class);
        assertEquals(0.0, payment().get("balance").getAsDouble(), 0.001);
        assertTrue(!payment().get("invoice_id").isJsonNull());
    }

    @Test
    public void creditDeductionVoucherAndFreeDailyAreAppliedAndRemoved() {
        BudgetActivity budget = openBudget();
        // The credit takes 250 off: 1450 to 1200.
        budget = applyAndRemove(budget, tab(budget, CreditsFragment.class).findViewById(R.id.btn_use), 1200.0, "credit_value", R.id.btn_remove_credit);
        // The deduction takes 10%: 1450 − 145 = 1305.
        budget = applyAndRemove(budget, tab(budget, DeductionFragment.class).findViewById(R.id.btn_use), 1305.0, "deduction_id", R.id.btn_remove_deduction);
        View voucher = tab(budget, DeductionVoucherFragment.class);
        ((TextView) voucher.findViewById(R.id.et_value)).setText("FERIAS15");
        // The voucher takes 15%: 1450 − 217.5 = 1232.5.
        budget = applyAndRemove(budget, voucher.findViewById(R.id.btn_use), 1232.5, "deduction_id", R.id.btn_remove_deduction);

        tab(budget, FreeDailyFragment.class).findViewById(R.id.btn_read_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View code = budget.findViewById(R.id.rb_button);
        assertEquals("DC4", code.getTag());
        code.performClick();
        // The free daily leaves 483.33 to pay, about a third of 1450.
        applyAndRemove(budget, budget.findViewById(R.id.btn_choose_benefit), 483.33, "free_daily", R.id.btn_remove_free_daily);
    }
}
