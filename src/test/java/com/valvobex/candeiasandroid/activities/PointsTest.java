/*
 * Opens the points screen from the quick menu for two accounts. For the first, the single
 * membership shows its balance and its row opens that membership's benefits. For the second, the
 * membership has no statement, so its row shows a no-points text and tapping it gives the
 * unavailable-points dialog.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;

/** J35: the points balance of each membership, a row leading to its benefits. */
public class PointsTest extends MembershipJobTest {

    /**
     * Logs in, picks the "Pontos" entry of the quick menu and returns the points screen it starts.
     */
    private PointsActivity points(String email, String password) {
        quickMenu(email, password, "Pontos");
        return follow(PointsActivity.class);
    }

    @Test
    public void pointsShowTheBalancePerMembershipAndARowOpensItsStatement() {
        PointsActivity points = points("mariana.lima@email.com.br", "Candeias@2024");
        RecyclerView list = points.findViewById(R.id.rv_membership_points);
        assertEquals(1, list.getAdapter().getItemCount());
        // Rows are found by their membership label, which joins the title code and the number of
        // shares.
        View row = row(list, "Título A-12847 · 2 cotas");
        assertEquals("1050 pontos disponíveis", text(row, R.id.tv_points_info));
        row.performClick();
        BenefitActivity benefit = follow(BenefitActivity.class);
        assertEquals("Título Família - Título A-12847 · 2 cotas", text(benefit, R.id.tv_membership_info));
    }

    @Test
    public void aMembershipWithoutStatementShowsNoPointsAndTheUnavailableDialog() {
        PointsActivity points = points("ricardo.pereira@email.com.br", "Ferias#2024");
        View row = row(points.findViewById(R.id.rv_membership_points), "Título B-20563 · 1 cota");
        assertEquals("Você não tem pontos disponíveis.", text(row, R.id.tv_points_info));
        row.performClick();
        // The dialog appears asynchronously, so the test waits for any message before comparing it
        // with unavailable_points.
        waitUntil(() -> dialogMessage() != null);
        assertEquals(points.getString(R.string.unavailable_points), dialogMessage());
    }
}
