package com.valvobex.candeiasandroid.activities;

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
import com.valvobex.candeiasandroid.fragments.MembershipAppointmentFormFragment;
import com.valvobex.candeiasandroid.fragments.MembershipAppointmentListFragment;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Third step of the "refer a friend" flow: one tab holds the referral form, the other the list of
 * the member's past referrals. The list fragment's empty-state button calls
 * performIndicateTabClick to bring the form tab forward.
 */
public class MembershipAppointmentThirdStepActivity extends AppCompatActivity {

    private static final int TAB_INDICATE = 0;
    private static final int TAB_INDICATIONS = 1;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_appointment_third_step);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.membership_appointment_title);
        }

        setupViewPager();

        setupTabIcons();

        TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
        TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
        // The form has text fields, so switching tabs closes the keyboard.
        TabsUtils.setOnTabSelectedListener(tabLayout, this, true, R.color.background, R.color.primaryLight);
    }

    /**
     * Selects the form tab, as if the user had tapped it.
     */
    public void performIndicateTabClick() {
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_INDICATE);
        if (tab != null) {
            tab.select();
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new MembershipAppointmentFormFragment(), null);
        adapter.addFrag(new MembershipAppointmentListFragment(), null);

        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        tabLayout = findViewById(R.id.tab);
        // Tabs exist only after setupWithViewPager, one per adapter page.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(TAB_INDICATE).setCustomView(createTabView(R.string.tab_indicate));
        tabLayout.getTabAt(TAB_INDICATIONS).setCustomView(createTabView(R.string.tab_indications));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
