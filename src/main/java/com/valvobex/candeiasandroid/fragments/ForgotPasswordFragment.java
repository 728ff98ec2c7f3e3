/*
 * Shows the forgot-password form as the content of a custom full-screen dialog, where the user
 * requests password recovery by e-mail, CPF or both. onDialogCreated must hand over the dialog
 * controller before the button is used, since ForgotPasswordAsyncTask confirms the dialog through
 * it after the request. onActivityCreated binds the views, masks the CPF field, fills the
 * description with LoginActivity's contact phone, and validates input before starting the task.
 * Without contact information it restarts the app through the splash screen. LoginActivity shows
 * the request's returned message once the dialog is confirmed.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.LoginActivity;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.net.ForgotPasswordRequest;
import com.valvobex.candeiasandroid.util.CpfUtils;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class ForgotPasswordFragment extends Fragment implements CustomFullScreenDialogContent {

    private CustomFullScreenDialogController dialogController;
    private TextView tvDescription;
    private Button btnRecoverPassword;
    private TextInputEditText etEmail;
    private TextInputEditText textInputEditTextCPF;
    private TextInputLayout textInputLayoutCpf;
    private TextInputLayout textInputLayout;
    private TextView textView;

    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utility.resizeTransparentStatusBarHack(getContext(), container);
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tvDescription = getView().findViewById(R.id.tv_info);
        btnRecoverPassword = getView().findViewById(R.id.btn_recover_password);
        etEmail = getView().findViewById(R.id.et_email);
        textInputLayout = getView().findViewById(R.id.textInputLayout);

        textInputEditTextCPF = getView().findViewById(R.id.et_cpf);
        // Applies the CPF mask while the user types, so the text holds separators that are
        // stripped to digits before validation and sending.
        textInputEditTextCPF.addTextChangedListener(Mask.insert(Mask.MaskType.CPF, textInputEditTextCPF));

        textView = getView().findViewById(R.id.textView6);
        Utility.displayHTMLTextView(textView, getString(R.string.insert_valid_email_info));

        textInputLayoutCpf = getView().findViewById(R.id.textInputLayout6);

        // Without contact information the description cannot be built. The task stack is closed,
        // or only this activity when finishAffinity throws, and the splash screen is started. The
        // return skips wiring the button.
        if (((LoginActivity) getActivity()).getContactInformation() == null) {
            try {
                getActivity().finishAffinity();
            } catch (Exception e) {
                getActivity().finish();
            }
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
            return;
        }

        String descriptionText = String.format(getResources().getString(R.string.forgot_password_info), ((LoginActivity) getActivity()).getContactInformation().getTelefone_reservas());
        Utility.displayHTMLTextView(tvDescription, descriptionText);

        btnRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both layouts' errors; the CPF layout's error is set again below if needed.
                textInputLayout.setError(null);
                textInputLayoutCpf.setError(null);
                // At least one of the two fields must be non-empty.
                if(textInputEditTextCPF.getText().toString().equals("") && etEmail.getText().toString().equals("")){
                    Utility.showInfoSnackbar(getView().findViewById(R.id.main), getString(R.string.fill_at_least_one_field), 2);
                } else  {
                    // An entered CPF is validated on its digits only, e.g. 123.456.789-09 is
                    // checked as 12345678909. An empty CPF skips the check, so an e-mail alone is
                    // enough.
                    if (!textInputEditTextCPF.getText().toString().equals("") && !CpfUtils.isValidCPF(textInputEditTextCPF.getText().toString().replaceAll("[^0-9]", ""))){
                        textInputLayoutCpf.setError(getResources().getString(R.string.invalid_cpf));
                    } else {
                        // The CPF is sent as digits only, or empty when not entered. The e-mail is
                        // sent as typed.
                        new ForgotPasswordAsyncTask(new WeakReference<Activity>(getActivity()),
                                dialogController,
                                etEmail.getText().toString(),
                                textInputEditTextCPF.getText().toString()
                                        .replaceAll("[^0-9]", "")
                        ).execute();
                    }
                }
            }
        });
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        // Hides the keyboard when the dialog is discarded.
        Utility.hideKeyboard(getActivity());
        return false;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        return false;
    }

    /**
     * Runs the forgot-password request with a progress bar around it. msg carries the server's
     * returned text from doInBackground to onPostExecute.
     */
    private static class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, Void> {

        private final CustomFullScreenDialogController dialogController;
        private final WeakReference<Activity> weakReference;

        private String email;
        private String cpf;
        private CustomProgressBar customProgressBar;
        String msg = null;
        private Exception error;

        ForgotPasswordAsyncTask(WeakReference<Activity> weakReference, CustomFullScreenDialogController dialogController, String email, String cpf) {

            this.dialogController = dialogController;
            this.weakReference = weakReference;
            this.email = email;
            this.cpf = cpf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                msg =  ForgotPasswordRequest.queryForEntries(weakReference.get(), email, cpf);
                return  null;
            }
            catch (Exception e) {
                // On failure the error is kept and cancel(true) stops onPostExecute, so the dialog
                // stays open. onCancelled hides the bar and passes the error to ErrorHandler.
                error = e;
                cancel(true);
            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Confirms the dialog through the controller received in onDialogCreated, then
            // LoginActivity shows the returned message.
            dialogController.confirm(null);
            ((LoginActivity) activity).showForgotPasswordRequestMessage(msg);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            customProgressBar.hide();
            Activity activity = weakReference.get();
            if (activity != null && error != null) {
                ErrorHandler.throwError(activity, error, activity.findViewById(R.id.main));
            }
        }
    }
}
