/*
 * Collects the current, new and repeated password in a full-screen dialog and submits them in the
 * background. onConfirmClick checks the fields in a fixed order and stops at the first problem,
 * showing it on that field's input layout. Only when every check passes does it start
 * ChangePasswordAsyncTask with the three entered values. The task shows a progress bar, sends a
 * payload built from those values, the stored user e-mail and the account data holder's customer
 * id, then logs the user out with a success message. A failure instead cancels the task, so no
 * logout happens.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.ChangePasswordPayload;
import com.valvobex.candeiasandroid.net.PostLoginCredentials;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class ChangePasswordFragment extends BackableFragment implements CustomFullScreenDialogContent {


    private EditText etNewPassword;
    private EditText etConfirmedPassword;
    private EditText etOldPassword;
    /**
     * Each layout shows the error for one field: 1 for the current password, 2 for the new one and
     * 3 for the confirmation.
     */
    private TextInputLayout textInputLayout1;
    private TextInputLayout textInputLayout2;
    private TextInputLayout textInputLayout3;

    private TextView tvInfo;

    private CustomFullScreenDialogController dialogController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The info text is a string resource rendered as HTML into tvInfo.
        String info = getResources().getString(R.string.info_password);
        tvInfo = getView().findViewById(R.id.tv_info);
        Utility.displayHTMLTextView(tvInfo, info);

        etOldPassword = getView().findViewById(R.id.old_password);
        etNewPassword = getView().findViewById(R.id.new_password);
        etConfirmedPassword = getView().findViewById(R.id.confirmed_password);
        textInputLayout1 = getView().findViewById(R.id.textInputLayout1);
        textInputLayout2 = getView().findViewById(R.id.textInputLayout2);
        textInputLayout3 = getView().findViewById(R.id.textInputLayout3);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {

        // Errors from an earlier attempt are cleared first, so only the problem found on this
        // click stays visible.
        textInputLayout1.setError(null);
        textInputLayout2.setError(null);
        textInputLayout3.setError(null);

        // Empty fields are checked in the order old, new, confirmation; the first empty one gets
        // focus and a required-field error, and no request is sent.
        if(etOldPassword.getText().toString().isEmpty()){
            etOldPassword.requestFocus();
            textInputLayout1.setError(getString(R.string.error_field_required));
            return true;
        }

        if(etNewPassword.getText().toString().isEmpty()){
            etNewPassword.requestFocus();
            textInputLayout2.setError(getString(R.string.error_field_required));
            return true;
        }

        if(etConfirmedPassword.getText().toString().isEmpty()){
            etConfirmedPassword.requestFocus();
            textInputLayout3.setError(getString(R.string.error_field_required));
            return true;
        }

        // On a mismatch both new-password fields show the error; focus lands on the new password
        // because it is requested last.
        if(!etNewPassword.getText().toString().equals(etConfirmedPassword.getText().toString())){
            etConfirmedPassword.requestFocus();
            etNewPassword.requestFocus();
            textInputLayout2.setError(getString(R.string.password_not_match));
            textInputLayout3.setError(getString(R.string.password_not_match));
            return true;
        }

        // The three values are copied out as strings here, so later edits in the fields do not
        // change what is sent.
        ChangePasswordAsyncTask mChangePasswordAsyncTask = new ChangePasswordAsyncTask(new WeakReference<Activity>(getActivity()), dialogController, etNewPassword.getText().toString(), etConfirmedPassword.getText().toString(), etOldPassword.getText().toString());

        mChangePasswordAsyncTask.execute();

        return true;
    }

    @Override
    public void onBackButtonPressed() {
        dialogController.discard();
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    /**
     * Static nested task, so it holds no reference to the fragment; the activity is reached
     * through a WeakReference that each step dereferences with get().
     */
    private static class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Void> {

        private final ChangePasswordPayload mChangePasswordPayload = new ChangePasswordPayload();
        private final WeakReference<Activity> weakReference;
        private String newPassword;
        private String confirmedPassword;
        private String oldPassword;
        /**
         * Receives the boolean returned by the request.
         */
        boolean post = false;
        private CustomProgressBar customProgressBar;
        private final CustomFullScreenDialogController dialogController;

        ChangePasswordAsyncTask(WeakReference<Activity> weakReference, CustomFullScreenDialogController dialogController, String newPassword, String confirmedPassword, String oldPassword) {
            this.dialogController = dialogController;
            this.weakReference = weakReference;
            this.newPassword = newPassword;
            this.confirmedPassword = confirmedPassword;
            this.oldPassword = oldPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is created in onPreExecute, which runs on the main thread before
            // doInBackground, so it is visible while the request runs.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The payload carries the new, confirmation and current passwords plus fixed
                // literal values for the access status, step and verification code, and the user's
                // e-mail read from stored credentials.
                mChangePasswordPayload.setNew_password(newPassword);
                mChangePasswordPayload.setConfirmation_password(confirmedPassword);
                mChangePasswordPayload.setCurrent_password(oldPassword);
                mChangePasswordPayload.setAccess_status("ativo");
                mChangePasswordPayload.setStep("validacaoOk");
                mChangePasswordPayload.setEmail(Utility.getUserCradentialAccess(weakReference.get()));
                mChangePasswordPayload.setVerification_code("null");
                // The request is addressed with the stored user id and the customer id from
                // MyAccountDataHolder, which must already hold the member credential.
                post = PostLoginCredentials.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()), MyAccountDataHolder.getInstance().getMemberCredential().getCustomer().getId(), mChangePasswordPayload );
            } catch (Exception e) {
                // Calling cancel makes AsyncTask skip onPostExecute, so a failed request hides the
                // progress bar and reports the error instead of logging out.
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A fresh progress bar is created and handed to the logout helper together with the
            // success message resource.
            customProgressBar.hide();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            Utility.logout(customProgressBar, weakReference.get(), R.string.change_password_successfully);
        }
    }
}
