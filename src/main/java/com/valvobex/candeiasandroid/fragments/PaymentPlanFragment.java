/*
 * Builds a list of installment rows from the "installmentsPlan" argument and keeps track of which
 * payable installments the user has ticked. Each row shows the installment number, a
 * Brazilian-format date, the payment method and the amount, in red when the installment is late.
 * Only payable rows get a checkbox and click handlers. Every change to the selection passes the
 * whole selected list to PaymentPlanActivity.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.PaymentPlanActivity;
import com.valvobex.candeiasandroid.models.InstallmentPlan;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PaymentPlanFragment extends Fragment {
    private List<InstallmentPlan> installmentPlans;
    private LinearLayout llInstallments, llRow;
    /**
     * One list is kept for the fragment's lifetime. The same object is passed to the activity on
     * every change, so the activity sees the current selection.
     */
    private final List<InstallmentPlan> installmentsSelected = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_plan, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        llInstallments = getView().findViewById(R.id.ll_installments);

        // The argument must hold a list of InstallmentPlan; an empty list adds no rows.
        installmentPlans = (List<InstallmentPlan>) getArguments().getSerializable("installmentsPlan");
        for (final InstallmentPlan installmentPlan : installmentPlans) {
            // The row is inflated with no parent and attached later by addView.
            View view = getLayoutInflater().inflate(R.layout.item_installment, null);
            final CheckBox cb = view.findViewById(R.id.cb_selected_installment);
            cb.setVisibility(installmentPlan.isPayable() ? View.VISIBLE : View.GONE);

            if (installmentPlan.isPayable()) {
                // The field is overwritten for each payable row. Each listener uses the checkbox
                // captured in its own loop pass, so rows do not interfere.
                llRow = view.findViewById(R.id.ll_row);
                llRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            // setChecked does not fire the OnClickListener, so callOnClick is
                            // needed to run the selection update. Tapping a row then behaves like
                            // tapping its checkbox.
                            cb.callOnClick();
                        } else {
                            cb.setChecked(true);
                            cb.callOnClick();
                        }
                    }
                });

                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list changes only after the checked state changes, so ticking and
                        // then unticking adds once and removes once. remove takes out the first
                        // element equal to this plan.
                        if (cb.isChecked()) {
                            installmentsSelected.add(installmentPlan);
                        } else {
                            installmentsSelected.remove(installmentPlan);
                        }
                        ((PaymentPlanActivity) getActivity()).setSelectedInstallments(installmentsSelected);
                    }
                });
            }

            TextView tvInstallmentInfo = view.findViewById(R.id.tv_installment_info);

            // The stored process date is converted to Brazilian format before it is put into the
            // installment_info template, together with the formatted amount.
            String processDate = DateUtils.stringDbDataToBrazilianStringDate(installmentPlan.getProcess_date());
            String fixedText = String.format(getResources().getString(R.string.installment_info),
                    installmentPlan.getNumber_description(), processDate, installmentPlan.getPayment_method_description(),
                    StringUtils.doubleToStringDecimalFormat(installmentPlan.getActual_payment()));
            Utility.displayHTMLTextView(tvInstallmentInfo, fixedText);
            tvInstallmentInfo.setTextColor(installmentPlan.isLate() ? getResources().getColor(R.color.error) :
                    getResources().getColor(R.color.monochromaticDarken));

            llInstallments.addView(view);
        }
    }
}
