/*
 * Checks the benefits screen opened from the memberships list. For a member with benefits it holds
 * two tabs, one with the points balance and statement and one with the free dailies per hotel. A
 * member without them gets a dialog instead of the screen. The page helper finds each tab's
 * content among the fragments attached to the activity rather than by switching tabs.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.BenefitExtractFragment;
import com.valvobex.candeiasandroid.fragments.FreeDailyExtractFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J34: a membership's benefits, each with its balance and statement, and the free dailies per hotel. */
public class BenefitTest extends MembershipJobTest {

    /**
     * Returns the view of the first attached fragment of the type given; when none is attached, an
     * AssertionError naming the type fails the test.
     */
    static View page(BenefitActivity benefit, Class<? extends Fragment> type) {
        for (Fragment fragment : benefit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void benefitsShowEachBalanceWithItsStatementAndTheFreeDailiesPerHotel() {
        drawer(logIn("mariana.lima@email.com.br", "Candeias@2024"), R.id.ic_memberships);
        MembershipsActivity memberships = follow(MembershipsActivity.class);
        click(memberships, R.id.ib_points);
        BenefitActivity benefit = follow(BenefitActivity.class);
        assertEquals(2, ((TabLayout) benefit.findViewById(R.id.tab)).getTabCount());

        View points = page(benefit, BenefitExtractFragment.class);
        // The figures fit together: 1.450 points received minus the 1.050 left is the 400 spent in
        // the statement row checked below.
        assertEquals("1.050 pontos", text(points, R.id.tv_balance_info));
        assertEquals("de 1.450 pontos recebidos", text(points, R.id.tv_balance_additional_info));
        RecyclerView statement = points.findViewById(R.id.recyclerView);
        assertEquals(3, statement.getAdapter().getItemCount());
        assertEquals("-400 pontos", text(row(statement, "-400 pontos"), R.id.tv_balance));

        View dailies = page(benefit, FreeDailyExtractFragment.class);
        assertEquals("2 diárias", text(dailies, R.id.tv_balance_info));
        assertEquals("diárias gratuitas disponíveis", text(dailies, R.id.tv_balance_additional_info));
        RecyclerView invitations = dailies.findViewById(R.id.recyclerView);
        assertEquals(2, invitations.getAdapter().getItemCount());
        // Invitation rows are looked up by their text, both the hotel-and-class line and the
        // validity line.
        assertNotNull(row(invitations, "Pousada Serra Verde - classe Standard"));
        assertNotNull(row(invitations, "Válido até 30/06/2027"));
    }

    @Test
    public void aMembershipWithoutBenefitsGetsTheUnavailableDialog() {
        drawer(logIn("ricardo.pereira@email.com.br", "Ferias#2024"), R.id.ic_memberships);
        MembershipsActivity memberships = follow(MembershipsActivity.class);
        click(memberships, R.id.ib_points);
        waitUntil(() -> dialogMessage() != null);
        assertEquals(memberships.getString(R.string.unavailable_benefits), dialogMessage());
        // Nothing else is started after the memberships screen, so the dialog takes the place of
        // the navigation.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
