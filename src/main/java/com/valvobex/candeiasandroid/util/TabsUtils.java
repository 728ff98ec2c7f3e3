/*
 * Restyles TabLayout tabs so that the selected tab stands out. setTabsToDefaultValues gives every
 * tab the default color with a 10sp second line, setSelectedTab then gives the selected tab the
 * highlight color, a 14sp second line and a matching indicator, and setOnTabSelectedListener runs
 * these two in that order each time a tab is selected. Each tab must have a custom view that
 * contains tv_first_info and tv_second_info.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.google.android.material.tabs.TabLayout;

public class TabsUtils {

    /**
     * The color argument is a color resource ID resolved through the Context's resources. A tab
     * without a custom view, or one missing either TextView, causes a NullPointerException.
     */
    public static void setTabsToDefaultValues(TabLayout tabLayout, Context context, int color) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_second_info)).setTextColor(context.getResources().getColor(color));

            ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_second_info)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);

            TextView text_first = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_first_info);
            text_first.setTextColor(context.getResources().getColor(color));
        }
    }

    public static void setSelectedTab(TabLayout tabLayout, Context context, int color) {

        // With no tab selected, getSelectedTabPosition returns -1, getTabAt gives null, and
        // nothing is restyled.
        if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()) != null) {


            ((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().findViewById(R.id.tv_second_info)).setTextColor(context.getResources().getColor(color));

            ((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().findViewById(R.id.tv_second_info)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

            TextView text_first = (TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().findViewById(R.id.tv_first_info);
            text_first.setTextColor(context.getResources().getColor(color));


            // The indicator takes the same highlight color as the tab text.
            tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(color));

        }
    }

    /**
     * When closeKeyboard is true, the Context is cast to Activity, so passing any other Context
     * then throws ClassCastException.
     */
    public static void setOnTabSelectedListener(final TabLayout tabLayout, final Context context, final boolean closeKeyboard, final int defaultColor, final int selectedColor) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (closeKeyboard) {
                    Utility.hideKeyboard((Activity) context);
                }

                // All tabs are reset before the highlight is applied; done in the other order, the
                // reset would wipe out the highlight.
                setTabsToDefaultValues(tabLayout, context, defaultColor);

                setSelectedTab(tabLayout, context, selectedColor);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab changes nothing, because the styling was already applied
            // when it was selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
