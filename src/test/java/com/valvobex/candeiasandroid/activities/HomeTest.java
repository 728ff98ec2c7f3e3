/*
 * Logs a member in and checks the home dashboard as its parts arrive: the drawer header's name and
 * e-mail, a hidden account badge, six quick-menu entries, the notice card, the pendencies card
 * with its drawer badge, the cart count and the two random images. Each part is awaited with
 * waitUntil before it is asserted, because each one fills in on its own after login.
 */
package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valvobex.candeiasandroid.JobTest;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

import org.junit.Test;

/** J7: home shows the member's name, quick menu, daily images, notice, pendencies and cart. */
public class HomeTest extends JobTest {

    @Test
    public void homeShowsTheMembersDashboard() {
        MainActivity home = logIn("mariana.lima@email.com.br", "Candeias@2024");
        // The first backgrounds are kept so the last wait can tell, by object identity, that the
        // downloaded images replaced them.
        Drawable hotelImage = home.findViewById(R.id.action_search_candeias).getBackground();
        Drawable destinationImage = home.findViewById(R.id.action_show_candeias_destinations).getBackground();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        View header = drawer.getHeaderView(0);
        waitUntil(() -> text(header, R.id.tv_name).equals("Mariana Souza Lima"));
        assertEquals("mariana.lima@email.com.br", text(header, R.id.tv_email));
        waitUntil(() -> drawer.getMenu().findItem(R.id.i_my_acccount).getActionView() != null);
        // For this member the clock badge on the My account entry must be hidden.
        assertEquals(View.GONE, drawer.getMenu().findItem(R.id.i_my_acccount).getActionView().findViewById(R.id.tv_clock).getVisibility());

        RecyclerView menu = home.findViewById(R.id.recyclerView);
        // The quick menu must hold exactly six entries.
        assertEquals(6, menu.getAdapter().getItemCount());

        waitUntil(() -> home.findViewById(R.id.notice_card).getVisibility() == View.VISIBLE);
        assertEquals("Novas regras de cancelamento", text(home.findViewById(R.id.main), R.id.tv_notice));

        waitUntil(() -> home.findViewById(R.id.pendencies_card).getVisibility() == View.VISIBLE);
        // Once the pendencies card is visible, the pendency entry's clock badge must be visible
        // too.
        View pendencyBadge = drawer.getMenu().findItem(R.id.i_pendency).getActionView();
        assertEquals(View.VISIBLE, pendencyBadge.findViewById(R.id.tv_clock).getVisibility());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_shopping_cart) != null);
        MenuItem cart = toolbar.getMenu().findItem(R.id.action_shopping_cart);
        // The cart's action view must show a count of 1.
        assertEquals("1", text(cart.getActionView(), R.id.itensSize));

        // The comparison uses != on drawables, so the wait ends as soon as both views hold a new
        // Drawable object.
        waitUntil(() -> home.findViewById(R.id.action_search_candeias).getBackground() != hotelImage
                && home.findViewById(R.id.action_show_candeias_destinations).getBackground() != destinationImage);
        // Each stored URL must point into the test server's /images folder with a lowercase name,
        // for example /images/hotel-serra.png.
        assertTrue(SharedPreferencesUtil.getRandomHotelImageUrl(home).matches(server.baseUrl() + "/images/hotel-[a-z]+\\.png"));
        assertTrue(SharedPreferencesUtil.getRandomDestinationImageUrl(home).matches(server.baseUrl() + "/images/destino-[a-z]+\\.png"));
    }
}
