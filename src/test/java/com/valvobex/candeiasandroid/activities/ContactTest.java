/*
 * Opens the contact screen from the drawer, checks each displayed contact value, then clicks each
 * button and reads the intent it started. Every button must open an ACTION_VIEW intent whose URL
 * is the site base plus the matching page path.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J46: the contact screen shows Remote Config's contact values and its buttons open WhatsApp and the social pages. */
public class ContactTest extends HelpJobTest {

    @Test
    public void drawerOpensTheContactsAndItsButtonsOpenWhatsappAndSocialPages() {
        MainActivity home = logIn("ricardo.pereira@email.com.br", "Ferias#2024");
        drawer(home, R.id.ic_contact);
        ContactActivity contact = follow(ContactActivity.class);
        // Only the first field is waited for; the rest are asserted directly once it shows, since
        // they are expected to appear together.
        waitUntil(() -> "(11) 3003-0000".equals(text(contact, R.id.tv_phone)));
        assertEquals("0800 000 0000", text(contact, R.id.tv_phone_0800));
        assertEquals("(11) 90000-0000", text(contact, R.id.tv_whatsapp));
        assertEquals("Segunda a sexta, das 8h às 20h", text(contact, R.id.tv_business_hours));
        assertEquals(contact.getString(R.string.version, "3.1.0"), text(contact, R.id.tv_version));

        // buttons and pages are parallel arrays: entry i of one must match entry i of the other,
        // so reordering one breaks the pairing.
        int[] buttons = {R.id.tv_whatsapp, R.id.iv_facebook, R.id.iv_instagram, R.id.iv_youtube, R.id.iv_twitter};
        // The WhatsApp path carries the displayed number as international digits, with the country
        // code prefixed.
        String[] pages = {"whatsapp?phone=5511900000000", "social/facebook", "social/instagram", "social/youtube", "social/twitter"};
        for (int i = 0; i < buttons.length; i++) {
            click(contact, buttons[i]);
            // Each started intent is taken off the application's queue, so the next iteration
            // reads the intent of the next click.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://www.sample-resort.example/" + pages[i], opened.getDataString());
        }
    }
}
