/*
 * Shows the user's memberships as swipeable pages with one tab per membership, after loading the
 * list from the MyAccountDataHolder singleton. If the holder has lost its data, the screen closes
 * the task and restarts from the splash screen instead. Otherwise setupViewPager builds one
 * MembershipFragment per membership, and setupTabIcons then gives each tab a custom view made from
 * that membership's data. Page changes record the selected membership, which getSelectedMembership
 * exposes to other code. When there are at least two linked memberships, the options menu offers
 * an action that opens MembershipsLinkedActivity.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.MembershipFragment;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.TabsUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows each membership of the user on the tabLayout
 */
public class MembershipsActivity extends NavDrawerActivity {

    private ViewPager viewPager;
    /**
     * Static, so it is shared by all instances; every onCreate reassigns it from the holder.
     */
    private static List<Membership> memberships;
    /**
     * Read only by onPrepareOptionsMenu to decide whether the linked-memberships action is shown.
     */
    private List<Membership> membershipsLinked;
    private TextView tvTitle;
    private TabLayout tabLayout;
    //Selected membership by the user
    private Membership selectedMembership = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberships);

        //Low memory case, where instance is lost
        memberships = MyAccountDataHolder.getInstance().getMemberships();

        // A null list means the holder no longer has account data. finishAffinity closes every
        // activity of the task, with finish as the fallback if it throws. The return keeps the
        // rest of onCreate from using the null list.
        if (memberships == null) {
            try {
                finishAffinity();
            } catch(Exception e) {
                finish();
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            return;
        }

        membershipsLinked = MyAccountDataHolder.getInstance().getMembershipsLinked();
        tvTitle = findViewById(R.id.tv_title);
        // The plural form is chosen by the count, so a single membership and, say, three
        // memberships get different wording.
        tvTitle.setText(getResources().getQuantityString(R.plurals.memberships_message, memberships.size()));

        // Order matters: setupTabIcons calls getTabAt(i) for each membership, and those tabs exist
        // only once this adapter is attached and setupWithViewPager has built tabs from it.
        setupViewPager();
        setupTabIcons();
        // Tab colours are applied after setupTabIcons, because they act on tabs that must already
        // exist.
        TabsUtils.setTabsToDefaultValues(tabLayout, this, R.color.background);
        TabsUtils.setSelectedTab(tabLayout, this, R.color.primaryLight);
        TabsUtils.setOnTabSelectedListener(tabLayout, this, false, R.color.background, R.color.primaryLight);
        initToolbar();
        setupDrawerLayout(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Sets selected membership
                setSelectedMembership(memberships.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setSelectedMembership(Membership membership) {
        selectedMembership = membership;
    }

    public Membership getSelectedMembership() {
        // No page change has happened before the first swipe, so null falls back to index 0, which
        // is the page shown first.
        return selectedMembership == null ? memberships.get(0) : selectedMembership;
    }

    //Create tabs
    private void setupTabIcons() {
        tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // Tab i and page i refer to the same membership, since both loops walk the list in the
        // same order.
        for (int i = 0; i < memberships.size(); i++) {
            LinearLayout tabMembership = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_custom_tab, null);
            TextView tv = tabMembership.findViewById(R.id.tv_first_info);
            tv.setText(memberships.get(i).getMembership_display_info());
            TextView tv2 = tabMembership.findViewById(R.id.tv_second_info);
            tv2.setText(memberships.get(i).getProduct_type_display().toLowerCase());
            //Setting the tab label
            tabLayout.getTabAt(i).setCustomView(tabMembership);
        }
        //If only one membership is displayed, remove the line and center
        if (memberships != null && memberships.size() == 1) {
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    //Sets fragments
    private void setupViewPager() {
        viewPager = findViewById(R.id.pager);
        MembershipsActivity.ViewPagerAdapter adapter = new MembershipsActivity.ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < memberships.size(); i++) {
            MembershipFragment membershipFragment = new MembershipFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its membership in its arguments under the key "membership".
            // The page title is just the index, but the custom tab views shown above it carry the
            // visible labels.
            bundle.putSerializable("membership", memberships.get(i));
            membershipFragment.setArguments(bundle);
            adapter.addFrag(membershipFragment, String.valueOf(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. All pages are
     * added before setAdapter, so getCount stays fixed afterwards.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The action is added only for two or more linked memberships. With zero or one, the menu
        // stays empty.
        if(membershipsLinked.size() > 1 && menu.findItem(R.id.action_linked) == null) {
            menu.add(Menu.FIRST, R.id.action_linked, Menu.NONE, getString(R.string.membership_linked)).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        switch (item.getItemId()) {
            case R.id.action_linked:
                // Starts the linked-memberships screen on top of this one.
                Intent intent = new Intent(this, MembershipsLinkedActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
