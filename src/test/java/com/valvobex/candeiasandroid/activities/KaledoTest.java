/*
 * Opens the +Benefícios partner screen from the quick menu for two members. A member who shares
 * data gets the redirect message and a VIEW intent to the club's sign-on URL carrying a token. The
 * other gets a message pointing to My account, no access button and no started intent.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J37: the "+Benefícios" partner club: signed in there, the club's page is opened. */
public class KaledoTest extends MembershipJobTest {

    private KaledoActivity club(String email, String password) {
        quickMenu(email, password, "+Benefícios");
        return follow(KaledoActivity.class);
    }

    @Test
    public void partnerClubSignsTheMemberInAndOpensTheClubsPage() {
        KaledoActivity club = club("mariana.lima@email.com.br", "Candeias@2024");
        assertEquals(club.getString(R.string.kaledo_redirect_info), text(club, R.id.tv_kaledo_message));
        // There is no wait here, so the redirect intent must already have been started when the
        // screen is followed.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The token must be 32 lowercase hex characters, and the actual URL is passed as the
        // failure message.
        assertTrue(page.getDataString(), page.getDataString().matches("https://clube\\.maisbeneficios\\.example/sso\\?token=[0-9a-f]{32}"));
    }

    @Test
    public void aMemberWhoSharesNoDataWithPartnersIsToldWhy() {
        KaledoActivity club = club("ricardo.pereira@email.com.br", "Ferias#2024");
        assertEquals("Para acessar o +Benefícios, autorize o compartilhamento de dados com parceiros em Minha conta.",
                text(club, R.id.tv_kaledo_message));
        assertEquals(View.GONE, club.findViewById(R.id.btn_kaledo_access).getVisibility());
        // A null next intent shows that nothing was opened for this member.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
