/*
 * Shows the user's bookings and booking requests as two tabs inside the navigation-drawer layout.
 * GetBookingsAsyncTask fills BookingsDataHolder and BookingsRequestsDataHolder before starting
 * this screen; BookingsFragment and BookingsRequestsFragment read those holders themselves. The
 * optional "requestID" extra is handed to the requests fragment, which opens that request, and
 * "showRequestBookingTab" opens the screen on the requests tab.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.BookingsFragment;
import com.valvobex.candeiasandroid.fragments.BookingsRequestsFragment;
import com.valvobex.candeiasandroid.singletons.BookingsDataHolder;
import com.valvobex.candeiasandroid.singletons.BookingsRequestsDataHolder;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyBookingsActivity extends NavDrawerActivity {

    private static final int TAB_BOOKINGS = 0;
    private static final int TAB_BOOKINGS_REQUESTS = 1;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_bookings);

        // Both holders are filled by GetBookingsAsyncTask; a null list means the data was lost
        // (low memory), so the app restarts from the splash screen.
        if (BookingsDataHolder.getInstance().getbookings() == null
                || BookingsRequestsDataHolder.getInstance().getRequests() == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        setupViewPager();

        setupTabIcons();

        TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
        TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
        TabsUtils.setOnTabSelectedListener(tabLayout, this, false, R.color.background, R.color.primaryLight);

        initToolbar();
        setTitle(R.string.bookings);

        setupDrawerLayout(true);

        if (getIntent().getBooleanExtra("showRequestBookingTab", false)) {
            viewPager.setCurrentItem(TAB_BOOKINGS_REQUESTS);
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new BookingsFragment(), null);

        // The requests fragment opens the request given under "requestID" in its arguments.
        BookingsRequestsFragment bookingsRequestsFragment = new BookingsRequestsFragment();
        Bundle b = new Bundle();
        if (getIntent().hasExtra("requestID")) {
            b.putString("requestID", getIntent().getStringExtra("requestID"));
        }
        bookingsRequestsFragment.setArguments(b);
        adapter.addFrag(bookingsRequestsFragment, null);

        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        tabLayout = findViewById(R.id.tab);
        // Tabs exist only after setupWithViewPager, one per adapter page.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(TAB_BOOKINGS).setCustomView(createTabView(R.string.tab_bookings));
        tabLayout.getTabAt(TAB_BOOKINGS_REQUESTS).setCustomView(createTabView(R.string.tab_bookings_requests));
    }

    private LinearLayout createTabView(int title) {
        LinearLayout tab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);

        TextView tvTitle = tab.findViewById(R.id.tv_first_info);
        tvTitle.setTextSize(12);
        tvTitle.setText(title);

        TextView tvLine2 = tab.findViewById(R.id.tv_second_info);
        tvLine2.setVisibility(View.GONE);

        return tab;
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag. Titles are null; the tab
     * texts come from the custom views.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
