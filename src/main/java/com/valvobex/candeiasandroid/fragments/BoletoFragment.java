/*
 * Displays one installment's payment slip inside a full-screen dialog, showing its number, amount,
 * due date and typed line, and lets the user copy the code or start checkout. InstallmentPlan and
 * CurrentPlan both come from fragment arguments; without an installment, a snackbar is shown and
 * setup stops. The payment button builds a payload from the installment id and the user id. If the
 * current plan has charging, an alert asks the user a yes/no question and fills the commission
 * user and contact fields from the answer. Every branch that sends ends in
 * callPostInstallmentsTask, which runs the checkout task for the plan's membership id.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.CurrentPlan;
import com.valvobex.candeiasandroid.models.InstallmentPlan;
import com.valvobex.candeiasandroid.models.PostInstallmentsPayload;
import com.valvobex.candeiasandroid.tasks.PostInstallmentsCheckoutItemsAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoletoFragment extends Fragment implements CustomFullScreenDialogContent {

    /**
     * Set by onDialogCreated.
     */
    private CustomFullScreenDialogController dialogController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_boleto, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final InstallmentPlan installmentPlan = (InstallmentPlan) getArguments()
                .getSerializable("installmentPlan");

        // With no installment nothing can be displayed, so a message is shown and the method
        // returns before it touches any view.
        if (installmentPlan == null) {
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main),
                    getString(R.string.cannot_find_boleto_infos), true);
            onDiscardClick(dialogController);
            return;
        }

        // This value is not null-checked, and the payment button later reads its charging flag and
        // membership id.
        final CurrentPlan currentPlan = (CurrentPlan)getArguments().getSerializable(
                "currentPlan");

        TextView textViewInstallment = this.getView().findViewById(R.id.tv_installment);
        textViewInstallment.setText(installmentPlan.getNumber_description());

        TextView textViewPrice = this.getView().findViewById(R.id.tv_price);
        textViewPrice.setText(StringUtils.doubleToStringDecimalFormat(
                installmentPlan.getActual_payment()));

        // The payment_due_info string needs one format slot, which receives the due date converted
        // to the Brazilian date form.
        String paymentDueInfo = String.format(getResources().getString(R.string.payment_due_info),
                DateUtils.stringDbDataToBrazilianStringDate(installmentPlan.getPayment_due()));

        TextView textViewPaymentDue = this.getView().findViewById(R.id.tv_payment_due);
        textViewPaymentDue.setText(paymentDueInfo);

        TextView textViewCodeBoleto = this.getView().findViewById(R.id.tv_code_boleto);
        // The typed line is displayed exactly as stored, separators included.
        textViewCodeBoleto.setText(installmentPlan.getBoleto().getLinha_digitavel());

        Button btnCopyBoleto = this.getView().findViewById(R.id.btn_copy_code);
        btnCopyBoleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy",
                        installmentPlan.getBoleto().getLinha_digitavel().replaceAll("[^0-9]", ""));
                clipboard.setPrimaryClip(clip);

                Utility.showInfoSnackbar(getActivity().findViewById(R.id.main),
                        R.string.boleto_code_success_copy, true);
            }
        });

        Button btnPayment = this.getView().findViewById(R.id.btn_payment);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Declared final so the alert's button listeners below can fill it in after this
                // method has returned.
                final PostInstallmentsPayload postInstallmentsPayload = new PostInstallmentsPayload();

                List<Integer> installments = new ArrayList<>();
                // Exactly one installment id is sent.
                installments.add(installmentPlan.getId());

                postInstallmentsPayload.setInstallments(installments);
                postInstallmentsPayload.setPortal_id(Utility.getUserID(getActivity()));

                // With charging, the post waits for the user's answer, so dismissing the alert
                // without choosing a button sends nothing.
                if (currentPlan.isHas_charging()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).
                            setTitle(R.string.warning_customer).setMessage(R.string.has_contact_phone_msg).
                            setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // A yes answer credits the plan's collector and sets the contact flag
                            // to "sim".
                            postInstallmentsPayload.setComission_user(currentPlan.getCollector());
                            postInstallmentsPayload.setThere_was_contact_collection("sim");

                            callPostInstallmentsTask(postInstallmentsPayload, currentPlan.
                                    getMembership().getId());
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // A no answer sets a fixed commission user string and sets the contact
                            // flag to "não".
                            postInstallmentsPayload.setComission_user("candeias.android");
                            postInstallmentsPayload.setThere_was_contact_collection("não");

                            callPostInstallmentsTask(postInstallmentsPayload, currentPlan.
                                    getMembership().getId());
                        }
                    });
                    alert.show();
                }
                else {
                    // Without charging, the payload is sent with only the installments and the
                    // portal id set.
                    callPostInstallmentsTask(postInstallmentsPayload,
                            currentPlan.getMembership().getId());
                }
            }
        });
    }

    /**
     * The activity is passed through a WeakReference so the task does not keep it alive, and the
     * task starts at once with execute.
     */
    public void callPostInstallmentsTask(PostInstallmentsPayload postInstallmentsPayload,
                                         Integer membershipId) {

        new PostInstallmentsCheckoutItemsAsyncTask(new WeakReference<>(getActivity()), membershipId,
                postInstallmentsPayload).execute();
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {
        dialogController = controller;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        // This handler and onDiscardClick do nothing beyond returning false.
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }
}
