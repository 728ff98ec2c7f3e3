/*
 * Shows the booking policy of the hosting BookActivity in a full-screen dialog. The terms are
 * rendered as HTML text, and one inflated row is added per cancellation fee, with active fees
 * tinted. Confirming calls setCheckTerm on BookActivity, and both buttons let the dialog close.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BookActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Cancellation;
import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.util.Utility;

public class AcceptTermFragment extends Fragment implements CustomFullScreenDialogContent {
    private TextView tvBookingDetailsInfos;
    private TextView tvCancellationInfo;
    private LinearLayout llCancelFee;
    private CustomFullScreenDialogController dialogController;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accept_term, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These two views are found through the activity's whole view tree rather than the
        // fragment's own view.
        tvCancellationInfo = getActivity().findViewById(R.id.tv_cancellation);
        tvBookingDetailsInfos = getActivity().findViewById(R.id.tv_booking_details_info);

        // The cast assumes the host is BookActivity.
        final Policie policy = ((BookActivity) getActivity()).getPolicie();

        if (policy != null && policy.getTerms_and_conditions() != null) {
            Utility.displayHTMLTextView(tvCancellationInfo, policy.getTerms_and_conditions());
        } else {
            // INVISIBLE keeps the label's space in the layout even though no terms are shown.
            tvBookingDetailsInfos.setVisibility(View.INVISIBLE);
        }

        // Both missing and empty cancellation lists go to the else branch.
        if (policy != null && policy.getCancellation() != null && policy.getCancellation().size() > 0) {
            llCancelFee = getView().findViewById(R.id.ll_cancel_fee);
            for(Cancellation cancellation : policy.getCancellation()){
                // Inflating with a null parent means the row's own root layout attributes are not
                // applied when it is added.
                View view = getLayoutInflater().inflate(R.layout.item_cancellation_fee, null);
                TextView tvDateInfo = (TextView)view.findViewById(R.id.tv_date_info);
                tvDateInfo.setText(cancellation.getDescription());
                TextView tvPriceInfo = (TextView)view.findViewById(R.id.tv_price_info);
                tvPriceInfo.setText(cancellation.getFee_display_format());
                if(cancellation.isActive()){
                    // Active fees get a primaryLight background tint; the rest keep the layout's
                    // default.
                    tvPriceInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primaryLight)));
                }
                llCancelFee.addView(view);
            }
        } else {
            // Without fees both texts are hidden, unless terms were rendered above.
            if (policy == null || policy.getTerms_and_conditions() == null) {
                tvCancellationInfo.setVisibility(View.GONE);
                tvBookingDetailsInfos.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialog) {
        this.dialogController = dialog;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        // accept
        ((BookActivity) getActivity()).setCheckTerm();
        // Returning false lets the dialog close once the term is marked as accepted.
        return false; // allow to close
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        return false; // allow to close
    }
}
