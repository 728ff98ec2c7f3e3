/*
 * Shows the FAQ screen as a tab pager inside the navigation-drawer layout: the FAQ page always,
 * and a second page of service requests only when at least one exists. Both lists are read from
 * their data holders in onCreate and cleared from them in onDestroy, except on a rotation, so the
 * screen can only open after another screen has filled them. When either list is null it restarts
 * the app at the splash screen. The pager must be built before the tabs, because the tabs are
 * created from the pager's adapter.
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
import com.valvobex.candeiasandroid.fragments.FaqFragment;
import com.valvobex.candeiasandroid.fragments.ServicesRequestsFragment;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.singletons.FaqsDataHolder;
import com.valvobex.candeiasandroid.singletons.ServicesRequestsDataHolder;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends NavDrawerActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<ServiceRequest> serviceRequests;
    private List<Faq> faqs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        serviceRequests = ServicesRequestsDataHolder.getInstance().getServiceRequests();
        faqs = FaqsDataHolder.getInstance().getFaqs();

        // A null list means the data was never loaded or was already cleared by onDestroy; an
        // empty list is accepted.
        if(serviceRequests == null || faqs == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        } else {
            setupViewPager();

            setupTabIcons();

            TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
            TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
            TabsUtils.setOnTabSelectedListener(tabLayout, this, false, R.color.background, R.color.primaryLight);

            initToolbar();

            setupDrawerLayout(true);

            // Opens on the service-requests page when asked; with only one page, ViewPager clamps
            // index 1 back to 0.
            if(getIntent().hasExtra("change_tab")) {
                if(getIntent().getBooleanExtra("change_tab", false)) {
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        FaqFragment faqFragment = new FaqFragment();

        Bundle b = new Bundle();

        // The optional department filter is forwarded unchanged to the FAQ fragment; without it
        // the fragment gets an empty Bundle.
        if(getIntent().hasExtra("filter_faq_department")) {
            b.putSerializable("filter_faq_department", (Faq) getIntent().getSerializableExtra("filter_faq_department"));
        }

        faqFragment.setArguments(b);

        adapter.addFrag(faqFragment, null);
        // The second page exists only for a non-empty list, and setupTabIcons repeats the same
        // test so tab 1 is never accessed when it is missing.
        if(serviceRequests != null && serviceRequests.size() > 0) {
            adapter.addFrag(new ServicesRequestsFragment(), null);
        }

        viewPager.setAdapter(adapter);
    }

    public void setupTabIcons() {
        tabLayout = findViewById(R.id.tab);
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(0) and
        // getTabAt(1) below are valid only after this call.
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout faq = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);

        TextView tvFaq = faq.findViewById(R.id.tv_first_info);
        tvFaq.setTextSize(12);
        tvFaq.setText(getResources().getString(R.string.ask_your_questions));


        TextView tvLine2 = faq.findViewById(R.id.tv_second_info);
        tvLine2.setVisibility(View.GONE);

        tabLayout.getTabAt(0).setCustomView(faq);

        if(serviceRequests != null && serviceRequests.size() > 0) {
            LinearLayout solicitations = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);

            TextView tvSolicitations = solicitations.findViewById(R.id.tv_first_info);
            tvSolicitations.setTextSize(12);
            tvSolicitations.setText(R.string.services_request);

            TextView tvLine6 = solicitations.findViewById(R.id.tv_second_info);
            tvLine6.setVisibility(View.GONE);

            tabLayout.getTabAt(1).setCustomView(solicitations);
        } else {
            // With a single page the tab bar is hidden entirely instead of showing one tab.
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the holders frees the lists and means a later FaqActivity without freshly
        // loaded data goes to the splash screen. A rotation keeps them for the recreated screen.
        if (!isChangingConfigurations()) {
            ServicesRequestsDataHolder.getInstance().setServiceRequests(null);
            FaqsDataHolder.getInstance().setFaqs(null);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag, so position i in one
     * matches position i in the other. Titles are passed as null here, and the tab texts come from
     * the custom views instead.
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
