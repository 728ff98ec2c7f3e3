/*
 * Opens the memberships screen from the drawer and checks status, pending info, dependents and
 * linked memberships. Linking a second membership is checked on the server and by a second tab
 * once the screen reloads. Unlinking the only linked membership is refused, the switch goes back
 * on, and the server keeps it linked.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** J32: the member's memberships, the holder's dependents and the linked memberships. */
public class MembershipsTest extends MembershipJobTest {

    private MembershipsActivity memberships(String email, String password) {
        drawer(logIn(email, password), R.id.ic_memberships);
        return follow(MembershipsActivity.class);
    }

    /**
     * Reads the server's linked flag for one membership; an unknown id fails with that id as the
     * message.
     */
    private boolean linked(int membershipId) {
        for (JsonElement e : server.state().getAsJsonArray("memberships")) {
            if (e.getAsJsonObject().get("id").getAsInt() == membershipId) {
                return e.getAsJsonObject().get("linked").getAsBoolean();
            }
        }
        throw new AssertionError(membershipId);
    }

    @Test
    public void membershipsShowStatusDependentsAndLinkAnotherMembership() {
        MembershipsActivity memberships = memberships("mariana.lima@email.com.br", "Candeias@2024");
        // Only linked memberships get a tab, so one tab before linking the second and two
        // afterwards.
        assertEquals(1, ((TabLayout) memberships.findViewById(R.id.tab)).getTabCount());
        assertEquals("Pendente", text(memberships, R.id.tv_status));
        // The trailing space is part of the text the screen shows.
        assertEquals("Mensalidade de março/2025 em atraso. ", text(memberships, R.id.tv_pendency_info));

        click(memberships, R.id.ib_dependents);
        AssociatesActivity associates = follow(AssociatesActivity.class);
        assertEquals("Mariana Souza Lima", text(associates, R.id.tv_holder_name));
        RecyclerView dependents = associates.findViewById(R.id.recyclerView);
        assertEquals(2, dependents.getAdapter().getItemCount());
        assertNotNull(row(dependents, "Pedro Souza Lima"));

        Shadows.shadowOf(memberships).clickMenuItem(R.id.action_linked);
        MembershipsLinkedActivity linkedScreen = follow(MembershipsLinkedActivity.class);
        LinearLayout rows = linkedScreen.findViewById(R.id.ll_memberships);
        assertEquals(2, rows.getChildCount());
        // The second row is the unlinked membership, so its switch starts off.
        Switch second = rows.getChildAt(1).findViewById(R.id.zswitch);
        assertFalse(second.isChecked());
        // Turning the switch on triggers its listener, which sends the link change to the server.
        second.setChecked(true);
        waitUntil(() -> snackbarText(linkedScreen) != null);
        assertEquals("Vínculo atualizado com sucesso.", snackbarText(linkedScreen));
        assertTrue(linked(3005));

        // Going back reloads the memberships screen, which now sees both linked memberships.
        linkedScreen.onBackPressed();
        MembershipsActivity again = follow(MembershipsActivity.class);
        assertEquals(2, ((TabLayout) again.findViewById(R.id.tab)).getTabCount());
    }

    @Test
    public void theLastLinkedMembershipCannotBeUnlinked() {
        MembershipsActivity memberships = memberships("mariana.lima@email.com.br", "Candeias@2024");
        Shadows.shadowOf(memberships).clickMenuItem(R.id.action_linked);
        MembershipsLinkedActivity linkedScreen = follow(MembershipsLinkedActivity.class);
        Switch first = ((LinearLayout) linkedScreen.findViewById(R.id.ll_memberships)).getChildAt(0).findViewById(R.id.zswitch);
        // Tries to unlink the first and only linked membership.
        first.setChecked(false);
        waitUntil(() -> snackbarText(linkedScreen) != null);
        assertEquals("Mantenha ao menos um título vinculado ao seu acesso.", snackbarText(linkedScreen));
        // The refusal puts the switch back on, so this waits for it rather than reading it once.
        waitUntil(first::isChecked);
        assertEquals("Vinculado", text(linkedScreen, R.id.tv_linked));
        assertTrue(linked(3001));
    }
}
