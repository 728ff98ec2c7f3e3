/*
 * Shows a free-daily statement in a vertical list. The BalanceBenefit passed in the arguments
 * under "balanceBenefit" supplies the HTML message, the balance text and a pluralised balance
 * line, and its extract entries feed the RecyclerView through FreeDailyExtractAdapter. Views are
 * looked up and the list is set up in onCreateView. The data is bound later in onActivityCreated,
 * which relies on those view fields already being assigned.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.FreeDailyExtractAdapter;
import com.valvobex.candeiasandroid.models.BalanceBenefit;
import com.valvobex.candeiasandroid.util.Utility;

/**
 * Fragment that shows the {@link com.valvobex.candeiasandroid.models.FreeDaily} extract.
 */
public class FreeDailyExtractFragment extends Fragment {

    private TextView tvBalanceInfo;
    private TextView tvBalanceAdditionalInfo;
    private TextView tvMessage;
    private RecyclerView recyclerView;

    public FreeDailyExtractFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_daily_extract, container, false);

        // The view references are kept in fields so onActivityCreated can fill them once the
        // arguments are read.
        tvBalanceInfo = view.findViewById(R.id.tv_balance_info);
        tvBalanceAdditionalInfo = view.findViewById(R.id.tv_balance_additional_info);
        tvMessage = view.findViewById(R.id.tv_message);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this argument nothing is bound, and every view keeps what the layout defines.
        if (getArguments() != null && getArguments().getSerializable("balanceBenefit") != null) {
            BalanceBenefit balanceBenefit = (BalanceBenefit) getArguments().getSerializable("balanceBenefit");

            if (balanceBenefit != null) {
                Utility.displayHTMLTextView(tvMessage, balanceBenefit.getFree_daily_message());
                tvBalanceInfo.setText(balanceBenefit.getBalance_display_info());

                if (getActivity() != null) {
                    // The whole part of the balance picks the quantity form of free_daily_plurals.
                    // For example, a balance of 1 takes the "one" form in English and 3 takes
                    // "other".
                    tvBalanceAdditionalInfo.setText(getActivity().getResources().getQuantityString(
                            R.plurals.free_daily_plurals, balanceBenefit.getBalance().intValue()));

                    // The adapter is built with the activity as context, so the list is attached
                    // only while an activity is present.
                    FreeDailyExtractAdapter mAdapter = new FreeDailyExtractAdapter(getActivity(), balanceBenefit.getExtract());
                    recyclerView.setAdapter(mAdapter);
                }
            }
        }
    }
}
