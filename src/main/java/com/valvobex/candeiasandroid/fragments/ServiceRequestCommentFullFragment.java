/*
 * Shows one service request in full inside a full-screen dialog. onCreateView finds the text views
 * in the inflated layout, and onActivityCreated fills them from the ServiceRequest passed as a
 * serializable argument under "service_request", so arguments must be set before the fragment is
 * shown. Confirm and discard both return false. The back button routes to the controller's
 * discard, which needs onDialogCreated to have run first.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.util.DateUtils;

public class ServiceRequestCommentFullFragment extends BackableFragment implements CustomFullScreenDialogContent {
    private CustomFullScreenDialogController dialogController;
    private TextView tvRequestID, tvSubject, tvRequestDate, tvMessage, tvStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_service_request_comment_full, container, false);

        tvRequestID = rootView.findViewById(R.id.tv_request_id);
        tvSubject = rootView.findViewById(R.id.tv_subject);
        tvRequestDate = rootView.findViewById(R.id.tv_request_date);
        tvMessage = rootView.findViewById(R.id.tv_message);
        tvStatus = rootView.findViewById(R.id.tv_status);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must hold a ServiceRequest under this key; missing arguments or a different
        // type throw here.
        ServiceRequest currentServiceRequest = (ServiceRequest) getArguments().getSerializable("service_request");

        // The id and inclusion date are substituted into string resources; the date is formatted
        // as day/month/year with 24-hour time.
        tvRequestID.setText(String.format(getResources().getString(R.string.request_id), currentServiceRequest.getId()));
        tvSubject.setText(currentServiceRequest.getAssunto_contato().getAssunto());
        tvRequestDate.setText(String.format(getResources().getString(R.string.bookings_request_at), DateUtils.formatDate(currentServiceRequest.getMeta().getData_inclusao(), "dd/MM/yyyy HH:mm")));
        tvMessage.setText(currentServiceRequest.getMensagem());
        tvStatus.setText(currentServiceRequest.getMeta().getStatus().getStatus_display());
        // The request itself chooses the colour for its status label.
        currentServiceRequest.setLabelStatusColor(tvStatus);
        // Clearing drawables, lifting the line limit and dropping ellipsizing make the message
        // render in full instead of as a truncated preview.
        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        tvMessage.setMaxLines(Integer.MAX_VALUE);
        tvMessage.setEllipsize(null);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {
        dialogController = controller;
    }

    @Override public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        return false;
    }

    @Override public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        return false;
    }

    /**
     * A back press closes the dialog through the controller as a discard.
     */
    @Override
    public void onBackButtonPressed() {
        dialogController.discard();
    }
}
