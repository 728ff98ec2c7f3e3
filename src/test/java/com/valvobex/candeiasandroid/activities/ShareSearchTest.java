package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13: the hotel page shares its search as a link to the portal. */
public class ShareSearchTest extends SearchJobTest {

    @Test
    public void shareHandsTheSearchLinkToTheShareSheet() {
        HotelAvailabilitySearchActivity search = openSearch(logIn("ricardo.pereira@email.com.br", "Ferias#2024"));
        pickDestination(search, "gramado", "Hotel Candeias Gramado");
        String link = shareLink(search(search, HotelActivity.class));
        assertTrue(link.matches("https://portal\\.hotel-portal\\.example/hotel/\\?share=[A-Za-z0-9+/=]+"));
    }
}
