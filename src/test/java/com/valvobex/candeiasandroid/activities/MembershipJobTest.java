package com.valvobex.candeiasandroid.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;


/** Steps shared by the membership job tests: the home quick menu. */
public abstract class MembershipJobTest extends HelpJobTest {

    /** Logs in and taps the home quick menu entry with the label given. */
    protected MainActivity quickMenu(String email, String password, String label) {
        MainActivity home = logIn(email, password);
        RecyclerView menu = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 1080, 400);
            View item = menu.getLayoutManager().findViewByPosition(i);
            if (label.equals(text(item, R.id.tv_menu))) {
                item.performClick();
                return home;
            }
        }
        throw new AssertionError(label);
    }
}
