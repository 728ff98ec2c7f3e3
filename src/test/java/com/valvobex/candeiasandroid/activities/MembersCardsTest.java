/*
 * Opens the member cards from the home quick menu and checks the first card's fields and the QR
 * code drawn for it. A member with no valid card gets a dialog instead, and confirming it opens a
 * support link. Both tests go through the quick menu helper of the base class.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J36: the member cards with their QR codes; no valid card leads to support. Sharing a card as PDF
 * stops on this host at PdfDocument, whose native writer Robolectric lacks.
 */
public class MembersCardsTest extends MembershipJobTest {

    @Test
    public void cardsShowEachMemberWithTheQrCodeOfTheirCard() {
        quickMenu("mariana.lima@email.com.br", "Candeias@2024", "Carteirinhas");
        MembersCardsActivity cards = follow(MembersCardsActivity.class);
        ViewPager pager = cards.findViewById(R.id.viewpager);
        // The holder and two dependents give three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are found by tag; card_view_0 is the holder's card.
        View card = pager.findViewWithTag("card_view_0");
        assertEquals("Mariana Souza Lima", text(card, R.id.tv_name));
        assertEquals("Titular", text(card, R.id.tv_dependency_type));
        assertEquals("529.982.247-25", text(card, R.id.tv_cpf));
        assertEquals("30/06/2027", text(card, R.id.tv_expiration_date));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) card.findViewById(R.id.ivAccessCode)).getDrawable();
        // The QR code is a 240-pixel-wide bitmap; one black and one white pixel at fixed points
        // show that a code was drawn, not a blank image.
        assertEquals(240, qr.getBitmap().getWidth());
        assertEquals(Color.BLACK, qr.getBitmap().getPixel(40, 40));
        assertEquals(Color.WHITE, qr.getBitmap().getPixel(48, 48));
    }

    @Test
    public void aMemberWithNoValidCardIsOfferedSupport() {
        MainActivity home = quickMenu("ricardo.pereira@email.com.br", "Ferias#2024", "Carteirinhas");
        waitUntil(() -> dialogMessage() != null);
        assertEquals(home.getString(R.string.dont_have_any_valid_card), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] support = new Intent[1];
        // Each poll takes the next started activity, so intents that are not ACTION_VIEW are
        // skipped until the support link shows up.
        waitUntil(() -> (support[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(support[0].getAction()));
        assertEquals("https://www.sample-resort.example/whatsapp?phone=5511900000000&text=Carteirinha", support[0].getDataString());
    }
}
