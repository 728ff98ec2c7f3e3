/*
 * Shows one tab per BalanceBenefit received in the intent, each backed by a fragment in a
 * ViewPager. The benefit with id 3 gets FreeDailyExtractFragment, and every other benefit gets
 * BenefitExtractFragment. setupViewPager must run before setupTabIcons, because setupWithViewPager
 * creates the tabs from the adapter's pages. setupTabIcons then tags each tab with its benefit id,
 * and setSelectedBenefitTab uses those tags to preselect the tab named by the optional
 * "benefit_id" extra. Without the membership and benefit extras, the app restarts at the splash
 * screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.BenefitExtractFragment;
import com.valvobex.candeiasandroid.fragments.FreeDailyExtractFragment;
import com.valvobex.candeiasandroid.models.BalanceBenefit;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BenefitActivity extends AppCompatActivity {

    private Membership membership;
    private List<BalanceBenefit> balanceBenefits = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView tvMembershipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit);

        if (getIntent().hasExtra("membership") && getIntent().hasExtra("balanceBenefit")) {

            if (getIntent().hasExtra("balanceBenefit"))
                balanceBenefits = (List<BalanceBenefit>) getIntent().getSerializableExtra("balanceBenefit");
            if (getIntent().hasExtra("membership"))
                membership = (Membership) getIntent().getSerializableExtra("membership");

            tvMembershipInfo = findViewById(R.id.tv_membership_info);
            tvMembershipInfo.setText(String.format(getResources().getString(R.string.product_type_serie_number),
                    membership.getProduct_type_display(), membership.getMembership_display_info()));

            // The tab styling and the selection listener are applied after the tabs exist;
            // preselection comes last so that the listener's colors apply to the chosen tab.
            setupViewPager();
            setupTabIcons();
            TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
            TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
            TabsUtils.setOnTabSelectedListener(tabLayout, this, false, R.color.background,
                    R.color.primaryLight);
            setSelectedBenefitTab();
        } else {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    /**
     * Preselection runs only when there is more than one benefit, because a single tab is already
     * the selected one. For example, with tabs tagged 3 and 5 and a benefit_id of 5, the loop
     * selects index 1 and stops.
     */
    private void setSelectedBenefitTab() {
        if (!getIntent().hasExtra("benefit_id")) return;

        Integer benefitId = (Integer) getIntent().getSerializableExtra("benefit_id");

        if (balanceBenefits.size() > 1) {
            for (int i = 0; i < balanceBenefits.size(); i++) {
                // Each tag holds the boxed benefit id, so equals compares values with the Integer
                // extra rather than object identity.
                if (tabLayout.getTabAt(i).getTag().equals(benefitId)) {
                    tabLayout.getTabAt(i).select();
                    break;
                }
            }
        }
    }

    /**
     * One fragment is built per benefit, in list order, and each gets its benefit under the
     * "balanceBenefit" key. Titles are null because the tabs use custom views instead of page
     * titles.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (BalanceBenefit balanceBenefit : balanceBenefits) {
            // Id 3 is the only id routed to the free-daily extract screen.
            if (balanceBenefit.getId() == 3) {
                FreeDailyExtractFragment fragment = new FreeDailyExtractFragment();
                Bundle siteBundle = new Bundle();
                siteBundle.putSerializable("balanceBenefit", balanceBenefit);
                fragment.setArguments(siteBundle);
                adapter.addFrag(fragment, null);
            } else {
                BenefitExtractFragment fragment = new BenefitExtractFragment();
                Bundle siteBundle = new Bundle();
                siteBundle.putSerializable("balanceBenefit", balanceBenefit);
                fragment.setArguments(siteBundle);
                adapter.addFrag(fragment, null);
            }
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * setupWithViewPager creates one tab per adapter page, so tab i lines up with balanceBenefits
     * index i. That is why getTabAt(i) is used for both the tag and the custom view.
     */
    public void setupTabIcons() {
        tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < balanceBenefits.size(); i++) {

            LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);

            TextView firstLine = tabView.findViewById(R.id.tv_first_info);
            firstLine.setTextSize(16f);
            firstLine.setText(balanceBenefits.get(i).getName());

            TextView secondLine = tabView.findViewById(R.id.tv_second_info);
            // Only one line of the custom tab layout is used, holding the benefit name at 16sp.
            secondLine.setVisibility(View.GONE);

            tabLayout.getTabAt(i).setTag(balanceBenefits.get(i).getId());
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // With a single benefit, the indicator is hidden and the tab is fixed, so it reads as a
        // header rather than a choice.
        if (balanceBenefits.size() == 1) {
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    // VIEWPAGER ADAPTER
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These are parallel lists: addFrag appends to both, so a page's fragment and title share
         * the same index.
         */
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

        /**
         * Every page is added before setAdapter is called, so getCount is already final when the
         * ViewPager first reads it.
         */
        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // HOME BUTTON TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
