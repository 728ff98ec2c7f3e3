/*
 * Shows a one-line summary of the free dailies in the shared budget, plus a button that opens the
 * full list in a full-screen dialog. The budget is copied from BudgetDataHolder in onCreate.
 * onActivityCreated therefore depends on onCreate having run and on the holder already holding a
 * budget that has free-daily data.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;

/**
 * Fragment that shows a short description of {@link com.valvobex.candeiasandroid.models.FreeDaily} data and
 * a button to go to the full list.
 */
public class FreeDailyFragment extends Fragment {

    /**
     * The field is static, so every instance shares the budget read most recently by any of them.
     */
    private static Budget mBudget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBudget = BudgetDataHolder.getInstance().getBudget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_daily, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            TextView tvFreeDailyInfo = getView().findViewById(R.id.tv_free_daily_info);
            // The free_daily_info string receives the free-daily amount as its single format
            // argument.
            tvFreeDailyInfo.setText(String.format(getView().getContext().getResources().getString(R.string.free_daily_info), mBudget.getFree_daily().getAmount()));

            Button btnReadMore = getView().findViewById(R.id.btn_read_more);
            btnReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getView() != null) {
                        // The bundle stays empty because FreeDailyListFragment reads its budget
                        // and booking from the singletons itself.
                        Bundle eventInfo = new Bundle();

                        // The dialog hosts FreeDailyListFragment and is shown through this
                        // fragment's manager under the tag "free_daily", with the primary colour
                        // on the close button.
                        new CustomFullScreenDialogFragment.Builder(getView().getContext())
                                .setContent(FreeDailyListFragment.class, eventInfo)
                                .showElevation(false)
                                .closeButtonColor(R.color.primary)
                                .toolbarColor(R.color.monochromaticLightest)
                                .setTitle(R.string.free_daily)
                                .build()
                                .show(getFragmentManager(), "free_daily");
                    }
                }
            });
        }
    }
}
