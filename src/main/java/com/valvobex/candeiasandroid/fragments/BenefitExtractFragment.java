/*
 * Shows one benefit balance as two text lines and a vertical list of its extract entries. Views
 * are looked up in onCreateView and filled in onActivityCreated from a BalanceBenefit stored under
 * the "balanceBenefit" argument, so the fragment must be created with that argument set.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.BenefitExtractAdapter;
import com.valvobex.candeiasandroid.models.BalanceBenefit;

public class BenefitExtractFragment extends Fragment {

    private TextView tvBalanceInfo;
    private TextView tvBalanceAdditionalInfo;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_benefit_extract, container, false);

        tvBalanceInfo = view.findViewById(R.id.tv_balance_info);
        tvBalanceAdditionalInfo = view.findViewById(R.id.tv_balance_additional_info);

        recyclerView = view.findViewById(R.id.recyclerView);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Neither the arguments bundle nor the serialized value is null-checked, so both must be
        // present before this runs.
        BalanceBenefit balanceBenefit = (BalanceBenefit) getArguments().getSerializable("balanceBenefit");

        tvBalanceInfo.setText(balanceBenefit.getBalance_display_info());
        tvBalanceAdditionalInfo.setText(balanceBenefit.getBalance_display_additional_info());

        // The extract list goes from the model straight into the adapter, with no copy made here.
        BenefitExtractAdapter adapter = new BenefitExtractAdapter(getActivity(), balanceBenefit.getExtract());
        recyclerView.setAdapter(adapter);
    }
}
