/*
 * Base screen for every activity that shows the side navigation drawer: subclasses call
 * initToolbar or initToolbarWhite, then setupDrawerLayout, and the menu, header, checked item and
 * back behaviour follow from which screen recorded itself last. State lives in static fields
 * shared by all instances, so the screen that most recently ran a toolbar init decides how the
 * drawer, cart icon and background tasks behave. Each onResume with a logged-in user starts a
 * batch of AsyncTasks that call the server. Their onPostExecute callbacks update drawer badges,
 * header text, home-screen cards and the cart, or log the user out when the account is inactive.
 * Every task holds its activity only through a WeakReference and catches its own exceptions, so a
 * failed request is logged or cancelled and does not crash the screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.NoticeFragment;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.DeviceCheck;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.models.Notice;
import com.valvobex.candeiasandroid.models.PostPendency;
import com.valvobex.candeiasandroid.net.GetNoticeRequest;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.net.GetRandomHotelImageRequest;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.net.PostDeviceCheckRequest;
import com.valvobex.candeiasandroid.net.PostPendenciesRequest;
import com.valvobex.candeiasandroid.net.PostValidateDependent;
import com.valvobex.candeiasandroid.net.PutTokenRequest;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.GetMembershipOnlineConfirmationRequestAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.RegistrationUpdate;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public abstract class NavDrawerActivity extends AppCompatActivity {


    private static final String LOG_TAG = NavDrawerActivity.class.getCanonicalName();

    /**
     * Canonical class name of the screen that last called initToolbar or initToolbarWhite. It is
     * static, so it describes the most recent screen, not necessarily this instance. Nearly every
     * branch below compares it with MainActivity.
     */
    private static String currentClassName;
    /**
     * When false, onBackPressed does nothing. The one-argument setupDrawerLayout resets it to
     * true, so only the two-argument overload can turn it off.
     */
    private static boolean callOnBackPressed = true;
    /**
     * Set by setupDrawerLayout. When true, onResume loads the open checkout and
     * onCreateOptionsMenu may show the cart icon.
     */
    private static boolean displayCart = false;
    /**
     * Open checkout written by GetCurrentCheckoutAsyncTask from its worker thread. While it is
     * null, no cart menu is inflated.
     */
    private static Checkout checkout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Installs the layout's toolbar as the action bar, with a menu icon as the home button that
     * onOptionsItemSelected uses to open the drawer. It then records this screen in
     * currentClassName. It must run before setupDrawerLayout, which does nothing useful while
     * currentClassName is null.
     */
    protected void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        currentClassName = this.getClass().getCanonicalName();
    }

    /**
     * Same setup as initToolbar, plus a primaryDark-tinted menu icon, a light action bar
     * background and a fullscreen window.
     */
    protected void initToolbarWhite() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // SRC_ATOP keeps the icon's shape and replaces its colour with the tint.
        myToolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.primaryDark), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.monochromaticLightest)));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Recorded last, as in initToolbar, so the drawer code that follows sees this screen.
        currentClassName = this.getClass().getCanonicalName();
    }

    /**
     * The delegate call resets callOnBackPressed to true, so the caller's value is assigned after
     * it. With the order reversed, false could never stick.
     */
    protected void setupDrawerLayout(boolean displayCart, boolean callOnBackPressed) {
        setupDrawerLayout(displayCart);
        NavDrawerActivity.callOnBackPressed = callOnBackPressed;
    }

    /**
     * Finds the drawer views, fills the header, wires menu navigation and marks the current
     * screen's item. If no toolbar init ran first, it stops after finding the views, leaving the
     * header, listener and selection unset.
     */
    protected void setupDrawerLayout(boolean displayCart) {
        callOnBackPressed = true;
        NavDrawerActivity.displayCart = displayCart;
        drawerLayout = findViewById(R.id.main);
        navigationView = findViewById(R.id.navigation_view);
        if (currentClassName == null) {
            return;
        }

        setHeaderLayoutInfos();

        // Each entry opens its screen only when it is not already the current one, so tapping the
        // current screen's item just closes the drawer.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.i_home:
                        if (!currentClassName.equals(MainActivity.class.getCanonicalName())) {
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                        }
                        break;
                    case R.id.i_pendency:
                        if (!currentClassName.equals(PendenciesActivity.class.getCanonicalName())) {
                            Utility.callShowPendencies(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.i_search:
                        if (!currentClassName.equals(HotelAvailabilitySearchActivity.class.getCanonicalName())) {
                            // Clearing the shared search values makes the search screen open empty
                            // rather than with an earlier query.
                            SearchValuesHolder.getInstance().setSearchValues(null);
                            startActivity(new Intent(getBaseContext(), HotelAvailabilitySearchActivity.class));
                        }
                        break;
                    case R.id.i_fav:
                        if (!currentClassName.equals(CandeiasDestinationsActivity.class.getCanonicalName())) {
                            Utility.callShowCandeiasDestinations(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.i_bookings:
                        if (!currentClassName.equals(MyBookingsActivity.class.getCanonicalName())) {
                            Utility.callShowMyBookings(NavDrawerActivity.this, false);
                        }
                        break;
                    case R.id.i_advantages:
                        // This entry and the search entry at the end have no current-screen check,
                        // so they run on every tap.
                        Utility.callKaledoAuthentication(NavDrawerActivity.this);
                        break;
                    case R.id.i_my_acccount:
                        if (!currentClassName.equals(MyAccountActivity.class.getCanonicalName())) {
                            Utility.callShowMyAccount(NavDrawerActivity.this, null);
                        }
                        break;
                    case R.id.ic_points:
                        if (!currentClassName.equals(PointsActivity.class.getCanonicalName())) {
                            Utility.callShowPoints(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.ic_memberships:
                        if (!currentClassName.equals(MembershipsActivity.class.getCanonicalName())) {
                            Utility.callShowMemberships(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.ic_cards:
                        if (!currentClassName.equals(MembersCardsActivity.class.getCanonicalName())) {
                            Utility.callShowMembersCards(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.ic_notifications:
                        if (!currentClassName.equals(NotificationsActivity.class.getCanonicalName())) {
                            startActivity(new Intent(NavDrawerActivity.this, NotificationsActivity.class));
                        }
                        break;
                    case R.id.ic_faq:
                        if (!currentClassName.equals(FaqActivity.class.getCanonicalName())) {
                            Utility.callShowFaq(NavDrawerActivity.this);
                        }
                        break;
                    case R.id.ic_contact:
                        if (!currentClassName.equals(ContactActivity.class.getCanonicalName())) {
                            startActivity(new Intent(NavDrawerActivity.this, ContactActivity.class));
                        }
                        break;
                    case R.id.ic_regulation:
                        if (!currentClassName.equals(RegulationActivity.class.getCanonicalName())) {
                            startActivity(new Intent(NavDrawerActivity.this, RegulationActivity.class));
                        }
                        break;
                    case R.id.ic_statute:
                        if (!currentClassName.equals(StatuteActivity.class.getCanonicalName())) {
                            startActivity(new Intent(NavDrawerActivity.this, StatuteActivity.class));
                        }
                        break;
                    case R.id.ic_candeias_search:
                        Utility.callCandeiasSearch(NavDrawerActivity.this);
                        break;
                }
                // Runs for every item, including ids with no case, so the drawer always closes
                // after a tap.
                drawerLayout.closeDrawers();
                return true;
            }
        });

        setSelected();
    }

    /**
     * Fills the drawer header's name and email. The home screen always refreshes them from the
     * server through GetMemberAsyncTask. Other screens use the name and email cached in
     * preferences and only go to the server when either one is empty.
     */
    private void setHeaderLayoutInfos() {
        if (currentClassName.equals(MainActivity.class.getCanonicalName())) {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The token check runs on a background executor thread, and the member task is
                    // started only for a logged-in user. Any exception is logged at debug level.
                    try {
                        if (Utility.userHasToken(NavDrawerActivity.this)) {
                            new GetMemberAsyncTask(new WeakReference<>(NavDrawerActivity.this)).execute();
                        }
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }
                }
            });
        } else {

            String email = SharedPreferencesUtil.getPersonEmail(this);
            String name = SharedPreferencesUtil.getPersonName(this);

            // Both values must be non-empty. GetMemberAsyncTask writes the cache, so the first
            // screen that runs it fills it for later screens.
            if (!email.equals("") && !name.equals("")) {
                View headerView = navigationView.getHeaderView(0);
                ((TextView) headerView.findViewById(R.id.tv_name)).setText(name);
                ((TextView) headerView.findViewById(R.id.tv_email)).setText(email);
            } else {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Utility.userHasToken(NavDrawerActivity.this)) {
                                new GetMemberAsyncTask(new WeakReference<>(NavDrawerActivity.this)).execute();
                            }
                        } catch (Exception e) {
                            Log.d(LOG_TAG, e.getMessage());
                        }
                    }
                });
            }

        }
    }

    /**
     * Marks the drawer item for the current screen and scrolls the menu list so that entry is at
     * the top. A screen with no branch here keeps the previous checked item and scroll position.
     */
    public void setSelected() {
        // The menu list is the NavigationView's first child, a RecyclerView with a
        // LinearLayoutManager. The cast fails if that layout changes.
        LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) navigationView.getChildAt(0)).getLayoutManager();

        if (currentClassName.equals(MainActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_home);
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (currentClassName.equals(PendenciesActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_pendency);
            // The second argument is a pixel offset of 0, so position 1 is pinned to the top edge
            // of the list.
            layoutManager.scrollToPositionWithOffset(1, 0);
        }
        if (currentClassName.equals(HotelAvailabilitySearchActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_search);
            layoutManager.scrollToPositionWithOffset(2, 0);
        }
        // The hotel list checks the search item but scrolls to position 3, one step past the
        // search screen's position 2.
        if (currentClassName.equals(HotelsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_search);
            layoutManager.scrollToPositionWithOffset(3, 0);
        }
        if (currentClassName.equals(MyBookingsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_bookings);
            layoutManager.scrollToPositionWithOffset(4, 0);
        }
        if (currentClassName.equals(CandeiasDestinationsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_fav);
            layoutManager.scrollToPositionWithOffset(5, 0);
        }
        if (currentClassName.equals(MyAccountActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.i_my_acccount);
            layoutManager.scrollToPositionWithOffset(6, 0);
        }
        if (currentClassName.equals(PointsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_points);
            layoutManager.scrollToPositionWithOffset(7, 0);
        }
        if (currentClassName.equals(MembershipsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_memberships);
            layoutManager.scrollToPositionWithOffset(8, 0);
        }
        if (currentClassName.equals(MembersCardsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_cards);
            layoutManager.scrollToPositionWithOffset(9, 0);
        }
        if (currentClassName.equals(NotificationsActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_notifications);
            layoutManager.scrollToPositionWithOffset(10, 0);
        }
        if (currentClassName.equals(FaqActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_faq);
            layoutManager.scrollToPositionWithOffset(11, 0);
        }
        if (currentClassName.equals(ContactActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_contact);
            layoutManager.scrollToPositionWithOffset(12, 0);
        }
        if (currentClassName.equals(StatuteActivity.class.getCanonicalName())) {
            navigationView.setCheckedItem(R.id.ic_statute);
            layoutManager.scrollToPositionWithOffset(13, 0);
        }

    }

    /**
     * The token check runs on a background thread, then control goes back to the UI thread, which
     * starts the AsyncTasks and touches views. The block runs asynchronously, so super.onResume
     * completes before any of these tasks start.
     */
    @Override
    protected void onResume() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (Utility.userHasToken(NavDrawerActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PostDeviceCheckAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            // The cart is fetched only on screens that asked for it through
                            // setupDrawerLayout.
                            if (displayCart) {
                                new GetCurrentCheckoutAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            }
                            new GetMembershipOnlineConfirmationRequestAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            // Besides its own request, this task then starts
                            // VerifyCurrentUserActiveAsyncTask, which may log the user out and
                            // leave this screen.
                            new ValidateActiveDependentAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            new PostPendenciesAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            new GetNoticeAsyncTask(new WeakReference<Activity>(NavDrawerActivity.this)).execute();
                            getRandomImage();
                            checkNotificationsCounter(NavDrawerActivity.this);
                            checkFirebaseTokenCurrentStatusAndSync(NavDrawerActivity.this);
                        }
                    });
                }
            }
        });
        super.onResume();
    }

    /**
     * Shows a counter on the notifications drawer entry when preferences report unread messages.
     * With a count of 0 the entry's action view is left unchanged.
     */
    public static void checkNotificationsCounter(NavDrawerActivity act) {

        Integer notificationsSize = SharedPreferencesUtil.getSizeOfUnreadMessages(act);
        if (notificationsSize > 0) {
            MenuItem menuItem = ((NavigationView) act.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.ic_notifications);
            View actionView = act.getLayoutInflater().inflate(R.layout.action_menu_notifications_counter, null);
            TextView tvCounter = actionView.findViewById(R.id.tv_notifications_counter);
            // Counts 1 to 8 are shown as digits. From 9 up the text is "+9": 3 shows "3", 9 shows
            // "+9", 12 shows "+9".
            tvCounter.setText(notificationsSize < 9 ? Integer.toString(notificationsSize) : "+9");
            menuItem.setActionView(actionView);
        }

    }

    /**
     * Sends the current Firebase messaging token to the server with the stored account id,
     * account-manager token and device id. It runs only on the home screen, or when no screen has
     * been recorded yet.
     */
    private static void checkFirebaseTokenCurrentStatusAndSync(Context context) {

        if (currentClassName != null && !currentClassName.equals(MainActivity.class.getCanonicalName())) {
            return;
        }

        try {
            // Play Services task listeners added without an executor run on the main thread, so
            // the request itself is moved to a background thread below. A failed token fetch
            // returns quietly.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    final String token = task.getResult();
                    AsyncTask.execute(() -> {
                        // These values are read inside the background runnable when it runs, not
                        // when the listener was registered.
                        Integer account_id = Utility.getUserID(context);
                        String token_account_manager = Utility.getUserToken(context);
                        Integer account_device_id = SharedPreferencesUtil.getDeviceID(context);
                        try {
                            PutTokenRequest.queryForEntries(token_account_manager, context, account_id, token, account_device_id);
                        } catch (Exception e) {
                            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
                        }
                    });

                }
            });
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Home screen only: shows cached hotel and destination images on the two home buttons, or
     * fetches new ones. Both image types share one stored check date, which GetRandomImage sets to
     * the day after its last fetch.
     */
    private void getRandomImage() {
        if (currentClassName != null && currentClassName.equals(MainActivity.class.getCanonicalName())) {
            String url = SharedPreferencesUtil.getRandomHotelImageUrl(this);
            if (url != null && !url.isEmpty()) {
                Date today = DateUtils.setTimeToMidnight(new Date());
                // The stored date is parsed from dd/MM/yyyy, and both dates are cut to midnight so
                // the comparison is by day.
                Date lastChecked = DateUtils.setTimeToMidnight(DateUtils.brazilianStringDateToDate(SharedPreferencesUtil.getVerifyImageDate(this)));
                // The cache is used only while today is before the stored date. Example: an image
                // fetched on day D stores D+1, so on day D the cached URL is shown, and on D+1 or
                // later a new image is requested.
                if (!today.equals(lastChecked) && !today.after(lastChecked)) {
                    Button b = findViewById(R.id.action_search_candeias);
                    ImageUtil.changeButtonImage(b, url);
                } else {
                    new GetRandomImage(new WeakReference<Activity>(this), "hotel").execute();
                }
            } else {
                // With no cached URL at all, a fetch is always started, whatever the stored date.
                new GetRandomImage(new WeakReference<Activity>(this), "hotel").execute();
            }

            // Same rule as the hotel image, using the destination URL and the same shared check
            // date.
            String urlDest = SharedPreferencesUtil.getRandomDestinationImageUrl(this);
            if (urlDest != null && !urlDest.isEmpty()) {
                Date today = DateUtils.setTimeToMidnight(new Date());
                Date lastChecked = DateUtils.setTimeToMidnight(DateUtils.brazilianStringDateToDate(SharedPreferencesUtil.getVerifyImageDate(this)));
                if (!today.equals(lastChecked) && !today.after(lastChecked)) {
                    Button b = findViewById(R.id.action_show_candeias_destinations);
                    ImageUtil.changeButtonImage(b, urlDest);
                } else {
                    new GetRandomImage(new WeakReference<Activity>(this), "destination").execute();
                }
            } else {
                new GetRandomImage(new WeakReference<Activity>(this), "destination").execute();
            }
        }
    }

    /**
     * Adds the cart action only when the screen asked for it and a checkout has been loaded.
     * GetCurrentCheckoutAsyncTask calls invalidateOptionsMenu once its request returns, which runs
     * this method again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (NavDrawerActivity.displayCart && checkout != null) {
            getMenuInflater().inflate(R.menu.actionbar_drawer, menu);
            MenuItem cart = menu.findItem(R.id.action_shopping_cart);
            MenuItemCompat.setActionView(cart, R.layout.item_custom_cart);

            // The custom item_custom_cart layout replaces the default icon, so clicks must be
            // handled by the listener on this layout rather than in onOptionsItemSelected.
            RelativeLayout cartActionView = (RelativeLayout) MenuItemCompat.getActionView(cart);
            Button itensSize = cartActionView.findViewById(R.id.itensSize);

            // Shows the item count. For a checkout with a null or empty item list, the label is
            // blank instead of "0".
            itensSize.setText(checkout != null && checkout.getItens() != null && checkout.getItens().size() > 0 ? String.valueOf(checkout.getItens().size()) : "");

            cartActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NavDrawerActivity.this, CartActivity.class));
                }
            });
            return super.onCreateOptionsMenu(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The home button is the menu icon set in initToolbar, so it opens the drawer from the start
     * edge.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back on any screen except home returns to the home screen with a slide animation and
     * finishes the current one. On home it first closes an open drawer, and otherwise moves the
     * whole task to the background instead of finishing.
     */
    @Override
    public void onBackPressed() {
        // A screen set up with callOnBackPressed false ignores the back button entirely.
        if (!callOnBackPressed) {
            return;
        }

        // When no screen has been recorded yet, the code falls to the home branch.
        if (currentClassName != null && !currentClassName.equals(MainActivity.class.getCanonicalName())) {

            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                try {
                    // moveTaskToBack(true) sends the task to the background from any activity in
                    // it. A failure is only logged.
                    moveTaskToBack(true);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }

    }

    /**
     * Requests a random image URL of the given type, "hotel" or "destination". On the home screen
     * it puts the image on the matching button and caches both the URL and the next check date.
     */
    private static class GetRandomImage extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private String randomImageURL;
        private String type;

        GetRandomImage(WeakReference<Activity> weakReference, String type) {
            this.weakReference = weakReference;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null activity from the weak reference is passed to the request as is.
                randomImageURL = GetRandomHotelImageRequest.queryForEntries(weakReference.get(), type);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a
                // failed request changes neither the button nor the cache.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // currentClassName is static, so this checks the screen that last set up a
                // toolbar, not the activity held by the reference.
                if (currentClassName.equals(MainActivity.class.getCanonicalName())) {

                    // Any type other than the two handled ones changes no button, but still writes
                    // the check date below.
                    if (type.equals("destination")) {
                        Button b = weakReference.get().findViewById(R.id.action_show_candeias_destinations);
                        ImageUtil.changeButtonImage(b, randomImageURL);
                        SharedPreferencesUtil.setRandomDestinationImageURL(weakReference.get(), randomImageURL);
                    } else if (type.equals("hotel")) {
                        Button b = weakReference.get().findViewById(R.id.action_search_candeias);
                        ImageUtil.changeButtonImage(b, randomImageURL);
                        SharedPreferencesUtil.setRandomHotelImageURL(weakReference.get(), randomImageURL);
                    }

                    // The check date is stored as tomorrow in dd/MM/yyyy. getRandomImage uses
                    // cached images while today is before that date, so the images are fetched
                    // again on the next day. It is one shared date, so whichever type finishes
                    // last writes it.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 1);
                    SharedPreferencesUtil.setVerifyImageDate(weakReference.get(), DateUtils.formatDate(c.getTime(), "dd/MM/yyyy"));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Posts a device check. If the server returns a token, the stored user token is replaced with
     * it.
     */
    private static class PostDeviceCheckAsyncTask extends AsyncTask<Void, Void, Void> {

        private DeviceCheck deviceCheck = null;
        private WeakReference<Activity> weakReference;

        PostDeviceCheckAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                deviceCheck = PostDeviceCheckRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A failed request cancels the task before this point. A response without a token
                // leaves the stored token as it is.
                if (deviceCheck != null && deviceCheck.getToken() != null) {
                    Utility.replaceCurrentToken(weakReference.get(), deviceCheck.getToken());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the current notice and, on the home screen, shows it as a card. Tapping the card
     * opens it in a full-screen dialog.
     */
    private static class GetNoticeAsyncTask extends AsyncTask<Void, Void, Void> {


        private WeakReference<Activity> weakReference;
        Notice notice;
        CustomFullScreenDialogFragment noticeDialogFragment;

        GetNoticeAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                notice = GetNoticeRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                if (currentClassName.equals(MainActivity.class.getCanonicalName())) {
                    CardView noticeCardView = weakReference.get().findViewById(R.id.notice_card);
                    // The card is hidden when there is no notice. The next line then throws on the
                    // null notice, and the catch block logs it, so no click listener is attached.
                    noticeCardView.setVisibility(notice != null ? View.VISIBLE : View.GONE);
                    TextView noticeTv = weakReference.get().findViewById(R.id.tv_notice);
                    noticeTv.setText(notice.getTitle());
                    noticeCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle b = new Bundle();
                            // The notice is passed to NoticeFragment as a Serializable under the
                            // key "notice".
                            b.putSerializable("notice", notice);

                            noticeDialogFragment = new CustomFullScreenDialogFragment.Builder(weakReference.get())
                                    .setContent(NoticeFragment.class, b)
                                    .showElevation(false)
                                    .build();

                            // The cast to MainActivity depends on the home-screen check above. The
                            // fragment tag "notice" names the dialog in the fragment manager.
                            noticeDialogFragment
                                    .show(((MainActivity) weakReference.get()).getSupportFragmentManager(), "notice");
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Asks the server for pending items. It shows an alert badge on the pendencies drawer entry
     * and, on the home screen, a pendencies card that turns into a green upcoming-trip message for
     * check-in pendencies.
     */
    private static class PostPendenciesAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private PostPendency postPendency;

        PostPendenciesAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                postPendency = PostPendenciesRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                MenuItem menuItem = ((NavigationView) weakReference.get().findViewById(R.id.navigation_view)).getMenu().findItem(R.id.i_pendency);
                // A new action view is inflated on every run and replaces the old one, so the
                // badge always matches the latest response.
                View actionView = weakReference.get().getLayoutInflater().inflate(R.layout.action_menu_pendency, null);
                TextView clockText = actionView.findViewById(R.id.tv_clock);
                clockText.setVisibility(postPendency.isExiste_pendencias() ? View.VISIBLE : View.GONE);
                // Tints the alert drawable on the badge text with the error colour.
                Utility.changeTextviewDrawableColor(weakReference.get(), R.drawable.ic_alert, R.color.error, clockText);
                menuItem.setActionView(actionView);

                if (currentClassName.equals(MainActivity.class.getCanonicalName())) {
                    CardView pendenciesCard = weakReference.get().findViewById(R.id.pendencies_card);
                    pendenciesCard.setVisibility(postPendency.isExiste_pendencias() ? View.VISIBLE : View.GONE);
                    // Only the type "check-in" changes the card: bold HTML text from
                    // trip_is_coming and the success background. Other types keep the layout's
                    // default text and colour.
                    if (postPendency.getTipo_pendencia() != null && postPendency.getTipo_pendencia().equals("check-in")) {
                        TextView tvInfo = weakReference.get().findViewById(R.id.tv_pendencies_info);
                        tvInfo.setTypeface(tvInfo.getTypeface(), Typeface.BOLD);
                        Utility.displayHTMLTextView(tvInfo, weakReference.get().getResources().getString(R.string.trip_is_coming));
                        pendenciesCard.setCardBackgroundColor(weakReference.get().getResources().getColor(R.color.success));
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Loads the member record for the stored user id. It fills and caches the drawer header's name
     * and email, starts the registration update when the home address lacks a street or district,
     * and flags the account entry when share_data_partners is "inativo". It is started from
     * setHeaderLayoutInfos.
     */
    public static class GetMemberAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private MemberCredential member;

        GetMemberAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                member = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
            } catch (Exception e) {
                // A failure cancels the task without logging, so onPostExecute is skipped and the
                // header keeps whatever it showed.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (member != null) {
                try {
                    NavigationView navigationView = weakReference.get().findViewById(R.id.navigation_view);
                    View headerView = navigationView.getHeaderView(0);
                    ((TextView) headerView.findViewById(R.id.tv_name)).setText(member.getCustomer().getName());
                    // Caching the name and email lets other screens fill the header from
                    // preferences without another request.
                    SharedPreferencesUtil.setPersonName(weakReference.get(), member.getCustomer().getName());
                    ((TextView) headerView.findViewById(R.id.tv_email)).setText(member.getEmail());
                    SharedPreferencesUtil.setPersonEmail(weakReference.get(), member.getEmail());

                    // A null or empty street or district counts as incomplete. Today's date in
                    // dd/MM/yyyy is saved under "date" in the "registration_update" preferences
                    // before the update flow is called.
                    if (member.getCustomer().getHome_address().getStreet() == null || member.getCustomer().getHome_address().getStreet().isEmpty() ||
                            member.getCustomer().getHome_address().getDistrict() == null || member.getCustomer().getHome_address().getDistrict().isEmpty()) {
                        final SharedPreferences settings = weakReference.get().getSharedPreferences("registration_update", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("date", DateUtils.formatDate(new Date(), "dd/MM/yyyy"));
                        editor.apply();
                        RegistrationUpdate.callUpdate(weakReference.get());
                    }

                    MenuItem menuItem = navigationView.getMenu().findItem(R.id.i_my_acccount);
                    View actionView = weakReference.get().getLayoutInflater().inflate(R.layout.action_menu_pendency, null);
                    TextView clockText = actionView.findViewById(R.id.tv_clock);
                    // The badge shows only for the exact value "inativo". If share_data_partners
                    // is null, equals throws, the catch block logs it, and no badge is set.
                    clockText.setVisibility(member.getCustomer().getShare_data_partners().equals("inativo") ? View.VISIBLE : View.GONE);
                    Utility.changeTextviewDrawableColor(weakReference.get(), R.drawable.ic_alert, R.color.error, clockText);
                    menuItem.setActionView(actionView);
                } catch (Exception e) {
                    Log.e(NavDrawerActivity.LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the user's open checkout into the shared static field, then rebuilds the options menu
     * so the cart icon and count reflect it.
     */
    private static class GetCurrentCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;

        GetCurrentCheckoutAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // On failure the assignment never happens, so checkout keeps its previous value,
                // and cancelling skips the menu rebuild.
                checkout = GetOpenCheckoutRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The menu is rebuilt only if the activity has not been collected.
            if (weakReference.get() != null) {
                weakReference.get().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Posts a dependent validation for the stored user id, ignoring the response, and then checks
     * whether the account is still active.
     */
    private static class ValidateActiveDependentAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;

        private ValidateActiveDependentAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PostValidateDependent.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
            } catch (Exception e) {
                // The exception is only logged and the task is not cancelled, so onPostExecute and
                // the activity check still run after a failure.
                Log.d(LOG_TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starting it here makes the activity check wait until this validation request has
            // finished.
            new VerifyCurrentUserActiveAsyncTask(new WeakReference<Activity>(weakReference.get())).execute();
        }
    }

    /**
     * Reloads the member record in the background. When its status is "inativo", it syncs the
     * messaging token, removes the device account, deletes the messaging token, closes the app's
     * activities and opens LoginActivity with the inactive-user modal flag.
     */
    private static class VerifyCurrentUserActiveAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private MemberCredential memberCredential;

        VerifyCurrentUserActiveAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                memberCredential = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
                if (memberCredential != null && memberCredential.getStatus() != null && memberCredential.getStatus().equals("inativo")) {
                    // The user id and account-manager token are read before the account is removed
                    // below, so the listener, which runs later, still has them.
                    Integer account_id = Utility.getUserID(weakReference.get());
                    String token_account_manager = Utility.getUserToken(weakReference.get());

                    // The listener runs after doInBackground has moved on, possibly after the
                    // account is removed and the activities are finished. It relies only on the
                    // captured ids and the device id from preferences.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            final String token_device = task.getResult();
                            AsyncTask.execute(() -> {
                                try {
                                    Integer account_device_id = SharedPreferencesUtil.getDeviceID(weakReference.get());
                                    PutTokenRequest.queryForEntries(token_account_manager, weakReference.get(), account_id, token_device, account_device_id);
                                } catch (Exception e) {
                                    Log.d(LOG_TAG, String.valueOf(e.getMessage()));
                                }
                            });
                        }
                    });

                    // Removing the stored account makes userHasToken false, so later onResume
                    // calls skip the background tasks.
                    Account userAccount = Utility.getUserAccount(weakReference.get());
                    if (userAccount != null) {
                        Utility.removeUserAccount(weakReference.get(), userAccount);
                    }

                    try {
                        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // On success the preference flag records that the server no
                                    // longer holds a valid token. On failure only the exception
                                    // message is logged.
                                    SharedPreferencesUtil.saveStatusTokenServer(weakReference.get(), false);
                                    Log.d(LOG_TAG, "Token deletado com sucesso [1].");
                                } else {
                                    Log.e(LOG_TAG, "Falha ao deletar o token: " + task.getException().getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }

                    try {
                        // finishAffinity closes this activity and the ones below it in the task.
                        // finish is the fallback if it throws.
                        weakReference.get().finishAffinity();
                    } catch (Exception e) {
                        weakReference.get().finish();
                    }

                    Intent loginIntent = new Intent(weakReference.get(), LoginActivity.class);
                    // The extra show_modal_inactive_user = true is passed to LoginActivity, where
                    // the intent is started right after the old screens are finished.
                    loginIntent.putExtra("show_modal_inactive_user", true);
                    weakReference.get().startActivity(loginIntent);
                    weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                }


            } catch (Exception e) {
                // Any failure here, including a failed member request, cancels silently, and the
                // user stays logged in.
                cancel(true);
            }
            return null;
        }
    }

}
