/*
 * Runs the second step of first access, where the user enters phone, email and a password twice,
 * and sends them to the server. Fields are prefilled from the login credentials stored in shared
 * preferences. The Next button checks the inputs in a fixed order and then asks for confirmation
 * in a dialog. Confirming starts PutLoginCredentialsAsyncTask, which builds a JSON body in
 * onPreExecute, sends it in doInBackground using the stored ids, and, when the request did not
 * fail, writes the new step, email and phone back to the stored credentials before moving the
 * activity on with changeStep(2).
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FirstAccessActivity;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PutLoginCredentialsRequest;
import com.valvobex.candeiasandroid.util.AppSignatureHashHelper;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONObject;

public class FirstAccessSecondStepFragment extends Fragment {

    private static final String LOG_TAG = FirstAccessSecondStepFragment.class.getName();

    private TextView tvInfoSecondStep;
    private Button btnNext;

    private TextInputEditText etEmail, etPassword, etConfirmPassword, etPhone;
    private TextInputLayout tilEmail, tilPassword, tilConfirmPassword, tilPhone;

    public FirstAccessSecondStepFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_first_access_second_step, container, false);

        tvInfoSecondStep = v.findViewById(R.id.tv_info_second_step);
        btnNext = v.findViewById(R.id.btn_next);
        etEmail = v.findViewById(R.id.et_email);
        etPassword = v.findViewById(R.id.et_password);
        etConfirmPassword = v.findViewById(R.id.et_confirm_password);
        etPhone = v.findViewById(R.id.et_phone);
        tilEmail = v.findViewById(R.id.til_email);
        tilPassword = v.findViewById(R.id.til_password);
        tilConfirmPassword = v.findViewById(R.id.til_confirm_password);
        tilPhone = v.findViewById(R.id.til_phone);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        String infoSecondStep = getResources().getString(R.string.second_access_info);

        // The mask watcher rewrites the text as the user types, so the later length check counts
        // the masked text, separators included.
        etPhone.addTextChangedListener(Mask.insert(Mask.MaskType.BR_PHONE, etPhone));
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The placeholder hint is shown only while the field has focus, so it does not
                // overlap the floating label when the field is idle.
                if (b) etPhone.setHint(getResources().getString(R.string.phone_mask_placeholder));
                else etPhone.setHint("");
            }
        });
        etPhone.requestFocus();

        Utility.displayHTMLTextView(tvInfoSecondStep, infoSecondStep);

        // Only installs the click listener on the Next button; validation and sending happen
        // later, on each tap.
        next();

        // Copies the stored email and phone into the fields when the stored credentials have them;
        // a null credential object or a null email or phone leaves the field untouched.
        updateInfos();
    }

    public void updateInfos() {

        PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(getContext());

        if (personLoginCredentials != null && personLoginCredentials.getEmail() != null)
            etEmail.setText(personLoginCredentials.getEmail());
        if (personLoginCredentials != null &&
                personLoginCredentials.getPessoa_fisica() != null &&
                personLoginCredentials.getPessoa_fisica().getTelefone() != null)
            etPhone.setText(personLoginCredentials.getPessoa_fisica().getTelefone());

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores saved view state, so the stored email and phone
        // overwrite any restored text in those fields.
        updateInfos();
    }

    private void next() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four errors are cleared first, so only the first failing check below leaves
                // an error showing.
                tilPhone.setError(null);
                tilEmail.setError(null);
                tilPassword.setError(null);
                tilConfirmPassword.setError(null);
                // The checks run in order: phone, email, password, confirmation, then whether the
                // two passwords match. The first failure sets its error, moves focus there and
                // stops.
                if (etPhone.getText().toString().isEmpty()) {
                    tilPhone.setError(getResources().getString(R.string.required_field));
                    etPhone.requestFocus();
                    return;
                } else if (etPhone.getText().toString().length() < 15) {
                    tilPhone.setError(getString(R.string.invalid_phone));
                    etPhone.requestFocus();
                    return;
                }
                if (etEmail.getText().toString().isEmpty()) {
                    tilEmail.setError(getResources().getString(R.string.required_field));
                    etEmail.requestFocus();
                    return;
                } else if (!Utility.isEmailValid(etEmail.getText().toString())) {
                    tilEmail.setError(getResources().getString(R.string.error_invalid_email));
                    etEmail.requestFocus();
                    return;
                }
                if (etPassword.getText().toString().isEmpty()) {
                    tilPassword.setError(getResources().getString(R.string.required_field));
                    etPassword.requestFocus();
                    return;
                } else if (etConfirmPassword.getText().toString().isEmpty()) {
                    tilConfirmPassword.setError(getResources().getString(R.string.required_field));
                    etConfirmPassword.requestFocus();
                    return;
                } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    tilPassword.setError(getResources().getString(R.string.password_dont_match));
                    tilConfirmPassword.setError(getResources().getString(R.string.password_dont_match));
                    return;
                }

                // The app signature hash is sent along so the server can build an SMS the app can auto-read
                String smsOtp = null;
                // Any failure while reading the signatures, or an empty list, leaves smsOtp null,
                // and the request is still sent.
                try {
                    AppSignatureHashHelper appSignature = new AppSignatureHashHelper(getContext());
                    smsOtp = appSignature.getAppSignatures().get(0);
                } catch (Exception e) {
                }

                // The dialog shows the phone and email exactly as typed, so the user can check
                // them before anything is sent.
                View dialogContentView = getLayoutInflater().inflate(R.layout.item_first_access_dialog_content, null);
                ((TextView) dialogContentView.findViewById(R.id.tv_phone)).setText(etPhone.getText());
                ((TextView) dialogContentView.findViewById(R.id.tv_email)).setText(etEmail.getText());

                // A copy that is never reassigned is needed, because smsOtp is reassigned inside
                // the try block and the anonymous listener can only capture an effectively final
                // local.
                String finalSmsOtp = smsOtp;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.message_your_data_is_correct)
                        .setView(dialogContentView)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The field values are read when Yes is tapped, not when
                                // validation ran. The activity is passed through a WeakReference
                                // so the task does not keep it alive.
                                PutLoginCredentialsAsyncTask putLoginCredentialsAsyncTask = new PutLoginCredentialsAsyncTask(
                                        new WeakReference<Activity>(getActivity()),
                                        etPassword.getText().toString(),
                                        etConfirmPassword.getText().toString(),
                                        etEmail.getText().toString(),
                                        etPhone.getText().toString(),
                                        finalSmsOtp);
                                putLoginCredentialsAsyncTask.execute();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing No sends nothing and returns focus to the phone field
                                // for editing.
                                etPhone.requestFocus();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Sends the credentials off the UI thread. If any step of the request fails, the task cancels
     * itself, so AsyncTask skips onPostExecute and the stored credentials and the current step
     * stay unchanged.
     */
    private static class PutLoginCredentialsAsyncTask extends AsyncTask<Void, Void, Void> {

        final WeakReference<Activity> weakReference;
        private String password, confirmPassword, email, phone, smsOtpCode;
        /**
         * Built once in onPreExecute and read again in onPostExecute. The values saved locally are
         * therefore the same ones that were sent.
         */
        private final JSONObject jsonObject = new JSONObject();

        PutLoginCredentialsAsyncTask(WeakReference<Activity> weakReference, String password,
                                     String confirmPassword, String email, String phone, String smsOtpCode) {
            this.weakReference = weakReference;
            this.password = password;
            this.confirmPassword = confirmPassword;
            this.email = email;
            this.phone = phone;
            this.smsOtpCode = smsOtpCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The activity behind the reference is expected to be a FirstAccessActivity, since it
            // is cast here and its progress methods are called.
            FirstAccessActivity firstAccessActivity = (FirstAccessActivity) weakReference.get();
            firstAccessActivity.showProgress();

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                // Any exception while filling the body is only logged. The request then goes out
                // with whatever keys were already put.
                jsonObject.put("password", password);
                jsonObject.put("confirmation_password", confirmPassword);
                jsonObject.put("email", email);
                jsonObject.put("step", "validacaoConfirmacao");
                // Date.toString() adds the current time to the password, so the digest differs
                // each time the task runs.
                String verificationCode = password + "#" + new Date();
                // BigInteger with signum 1 reads the digest as a positive number, and toString(16)
                // prints it in hex without leading zeros. A digest whose first byte is 0x0A
                // therefore gives 31 hex digits, not 32.
                verificationCode = new BigInteger(1, md.digest(verificationCode.getBytes())).toString(16);
                jsonObject.put("verification_code", verificationCode);
                jsonObject.put("access_status", "pendente");
                jsonObject.put("telefone", phone);
                // With a null code, org.json's put removes the key, so otp_sms is left out of the
                // body.
                jsonObject.put("otp_sms", smsOtpCode);
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The person id and the pessoa_fisica id both come from the stored credentials,
                // which are read again for each id.
                PutLoginCredentialsRequest.queryForEntries(weakReference.get(),
                        SharedPreferencesUtil.getPersonLoginCredentials(weakReference.get()).getId(),
                        SharedPreferencesUtil.getPersonLoginCredentials(weakReference.get()).getPessoa_fisica().getId(),
                        jsonObject, true);
            } catch (final Exception e) {

                ((FirstAccessActivity) weakReference.get()).hideProgress();
                // For an HTTPException, the error body is parsed into an ErrorResponse. If it
                // carries an error message, that message is shown in a snackbar. Otherwise the
                // exception goes to ErrorHandler. Any failure while parsing is also handed to
                // ErrorHandler.
                if (e instanceof HTTPException) {
                    try {
                        ErrorResponse errorResponse =
                                new ErrorResponse().buildFromJson(((HTTPException) e).getData());

                        if (errorResponse != null && errorResponse.getError() != null) {

                            final ErrorResponse finalErrorResponse = errorResponse;
                            // UI work is posted with runOnUiThread because doInBackground runs on
                            // a worker thread.
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showInfoSnackbar(
                                            weakReference.get().findViewById(R.id.main),
                                            finalErrorResponse.getError(), true);
                                }
                            });
                            // Cancelling here is what keeps onPostExecute, and with it the step
                            // change, from running after a server error.
                            cancel(true);
                            return null;

                        } else {
                            cancel(true);
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ErrorHandler.throwError(weakReference.get(), e,
                                            weakReference.get().findViewById(R.id.main));
                                }
                            });
                        }
                    } catch (final Exception e2) {
                        cancel(true);
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.throwError(weakReference.get(), e2,
                                        weakReference.get().findViewById(R.id.main));
                            }
                        });
                    }

                } else {
                    cancel(true);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.throwError(weakReference.get(), e,
                                    weakReference.get().findViewById(R.id.main));
                        }
                    });
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Na sessão
                PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(weakReference.get());
                // The values are taken back from jsonObject rather than the fields, so local
                // storage matches the request body. A missing key makes getString throw, and the
                // error is only logged.
                personLoginCredentials.setStep(jsonObject.getString("step"));
                personLoginCredentials.setEmail(jsonObject.getString("email"));
                personLoginCredentials.getPessoa_fisica().setTelefone(jsonObject.getString("telefone"));
                SharedPreferencesUtil.setPersonLoginCredentials(weakReference.get(), personLoginCredentials);

            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            FirstAccessActivity firstAccessActivity = (FirstAccessActivity) weakReference.get();
            // The progress indicator is hidden and the step changed only while the activity still
            // exists and is not finishing.
            if (firstAccessActivity == null || firstAccessActivity.isFinishing()
                    || firstAccessActivity.isDestroyed()) return;
            firstAccessActivity.hideProgress();
            firstAccessActivity.changeStep(2);
        }
    }
}
