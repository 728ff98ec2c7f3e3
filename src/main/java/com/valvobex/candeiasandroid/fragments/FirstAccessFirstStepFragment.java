/*
 * Collects series, number, birthdate and an optional CPF for the first step of the first-access
 * flow, checks them in a fixed order when Next is tapped, and posts them from a background task
 * through PostPersonLoginCredentialsRequest. onCreateView binds the views, and onViewCreated then
 * attaches the input masks, the foreign-user switch and the click handler, so the handler can rely
 * on every field being bound. The static task reaches the host only through a weak reference and
 * casts it to FirstAccessActivity to show progress and change steps. On success it stores the
 * returned credentials in shared preferences and moves to step 1; on failure it shows a snackbar
 * or hands the error to ErrorHandler.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FirstAccessActivity;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostPersonLoginCredentialsRequest;
import com.valvobex.candeiasandroid.util.CpfUtils;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstAccessFirstStepFragment extends Fragment {

    final static private String LOG_TAG = FirstAccessActivity.class.getCanonicalName();

    private TextInputEditText textInputEditTextBirthdate;
    private TextInputEditText textInputEditTextSerie;
    private TextInputEditText textInputEditTextNumber;
    private TextInputEditText textInputEditTextCPF;

    private TextInputLayout textInputLayoutBirthdate;
    private TextInputLayout textInputLayoutCpf;
    private TextInputLayout textInputLayoutNumber;
    private TextInputLayout textInputLayoutSerie;

    private TextView tvFirstAccessInfo;
    private Button btnNext;
    /**
     * When checked, the user counts as foreign, and the CPF field is neither required nor
     * validated.
     */
    private Switch switchForeign;

    public FirstAccessFirstStepFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_access_first_step, container, false);

        // Every field must be assigned here, because onViewCreated and the click handler use them
        // without null checks.
        switchForeign = view.findViewById(R.id.switch2);
        textInputLayoutSerie = view.findViewById(R.id.textInputLayout4);
        textInputLayoutNumber = view.findViewById(R.id.textInputLayout5);
        textInputLayoutCpf = view.findViewById(R.id.textInputLayout6);
        textInputLayoutBirthdate = view.findViewById(R.id.textInputLayout7);

        textInputEditTextBirthdate = view.findViewById(R.id.et_birth_date);
        textInputEditTextSerie = view.findViewById(R.id.et_serie);
        textInputEditTextNumber = view.findViewById(R.id.et_number);
        textInputEditTextCPF = view.findViewById(R.id.et_cpf);

        tvFirstAccessInfo = view.findViewById(R.id.textView6);

        btnNext = view.findViewById(R.id.btn_next);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The info string holds markup, so Utility renders it as HTML rather than as plain text.
        String info = getResources().getString(R.string.first_access_info);
        Utility.displayHTMLTextView(tvFirstAccessInfo, info);

        // The masks format input as it is typed, so the CPF holds separator characters that are
        // stripped before it is validated or sent.
        textInputEditTextBirthdate.addTextChangedListener(Mask.insert(Mask.MaskType.BIRTHDATE, textInputEditTextBirthdate));
        textInputEditTextCPF.addTextChangedListener(Mask.insert(Mask.MaskType.CPF, textInputEditTextCPF));

        switchForeign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // INVISIBLE keeps the layout space, so the other fields do not shift. Any CPF text
                // already typed is kept and still sent.
                textInputLayoutCpf.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Only registers the click listener; nothing is submitted until the button is tapped.
        next();
    }


    public void next() {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears errors from the previous attempt. Each check returns at the first
                // failure, so at most one field shows an error.
                textInputLayoutBirthdate.setError(null);
                textInputLayoutCpf.setError(null);
                textInputLayoutNumber.setError(null);
                textInputLayoutSerie.setError(null);

                if (textInputEditTextSerie.getText().toString().isEmpty()) {
                    textInputLayoutSerie.setError(getResources().getString(R.string.required_field));
                    return;
                }

                if (textInputEditTextNumber.getText().toString().isEmpty()) {
                    textInputLayoutNumber.setError(getResources().getString(R.string.required_field));
                    return;
                }

                if (textInputEditTextBirthdate.getText().toString().isEmpty()) {
                    textInputLayoutBirthdate.setError(getResources().getString(R.string.required_field));
                    return;
                }

                // Rejects a birthdate shorter than 10 characters before DateUtils parses it, which
                // catches a partly typed masked date.
                if (textInputEditTextBirthdate.getText().toString().length() < 10 ||
                        !DateUtils.isDateValid(textInputEditTextBirthdate.getText().toString())) {
                    textInputLayoutBirthdate.setError(getString(R.string.invalid_date_msg));
                    return;
                }

                if (textInputEditTextCPF.getText().toString().isEmpty() &&
                        !switchForeign.isChecked()) {
                    textInputLayoutCpf.setError(getResources().getString(R.string.required_field));
                    return;
                }

                // Strips everything but digits before validating, for example "123.456.789-09"
                // becomes "12345678909". Both CPF checks are skipped while the foreign switch is
                // on.
                if (!CpfUtils.isValidCPF(textInputEditTextCPF.getText().toString().replaceAll("[^0-9]", "")) &&
                        !switchForeign.isChecked()) {
                    textInputLayoutCpf.setError(getResources().getString(R.string.invalid_cpf));
                    return;
                }

                // Passes the raw masked text. The task removes the CPF mask itself in
                // onPreExecute. A new task is created on each valid click.
                new PostPersonLoginCredentialsAsyncTask(new WeakReference<Activity>(getActivity()),
                        textInputEditTextSerie.getText().toString(),
                        textInputEditTextNumber.getText().toString(),
                        textInputEditTextBirthdate.getText().toString(),
                        textInputEditTextCPF.getText().toString()).execute();
            }
        });
    }

    /**
     * Static, so it keeps no implicit reference to the fragment. It reaches the activity only
     * through the weak reference.
     */
    private static class PostPersonLoginCredentialsAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private String series;
        private String number;
        private String birthdate;
        private String cpf;

        /**
         * Set by doInBackground and read by onPostExecute, which AsyncTask runs only after the
         * background work has finished.
         */
        private PersonLoginCredentials personLoginCredentials;

        /**
         * Filled on the UI thread in onPreExecute and then sent by doInBackground. AsyncTask's
         * order of callbacks guarantees it is complete before it is sent.
         */
        private final JSONObject jsonObject = new JSONObject();

        PostPersonLoginCredentialsAsyncTask(WeakReference<Activity> weakReference,
                                            String series,
                                            String number,
                                            String birthdate,
                                            String cpf) {

            this.weakReference = weakReference;
            this.series = series;
            this.number = number;
            this.birthdate = birthdate;
            this.cpf = cpf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((FirstAccessActivity) weakReference.get()).showProgress();
            // The server-side key names are Portuguese: "serie", "titulo" and "data_nascimento".
            try {
                jsonObject.put("serie", this.series);
                jsonObject.put("titulo", this.number);
                jsonObject.put("data_nascimento", this.birthdate);

                // Example: "012.345.678-90" becomes "01234567890" here and "1234567890" after the
                // next step. The lookahead keeps a single "0" when every digit is zero.
                String cpfWithoutMask = this.cpf.replaceAll("[^0-9]", "");
                // Remove leading zeros
                cpfWithoutMask = cpfWithoutMask.replaceFirst("^0+(?!$)", "");

                // Tests the original text, not the stripped digits, so a foreign user who left the
                // field blank sends null for cpf.
                jsonObject.put("cpf", this.cpf.isEmpty() ? null : cpfWithoutMask);
            } catch (JSONException e) {
                // A JSONException is only logged, and the request still goes out with whichever
                // keys were put.
                Log.d(LOG_TAG, e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A blocking network call, made here on AsyncTask's worker thread.
                this.personLoginCredentials = PostPersonLoginCredentialsRequest
                        .queryForEntries(weakReference.get(),
                                this.jsonObject);
            } catch (final Exception e) {
                ((FirstAccessActivity) weakReference.get()).hideProgress();

                // HTTPException carries the response body, which is parsed as an ErrorResponse to
                // find a message from the server.
                if (e instanceof HTTPException) {
                    try {
                        final ErrorResponse errorResponse;
                        errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                        // If the server supplied a message, it is shown in a snackbar anchored to
                        // the view R.id.main, with 10 passed as the duration.
                        if (errorResponse != null && errorResponse.getError() != null) {

                            // Views may only be touched on the main thread, and this code runs on
                            // the worker thread.
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), errorResponse.getError(), 10);
                                }
                            });

                            // cancel(true) makes AsyncTask call onCancelled instead of
                            // onPostExecute, so no credentials are saved and the step does not
                            // change.
                            cancel(true);
                            return null;
                        }

                        // Without a usable message, the original exception goes to ErrorHandler.
                        cancel(true);
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                            }
                        });

                    } catch (Exception ex) {

                        // The error body could not be parsed, so the parse exception is reported
                        // instead of the HTTP one.
                        cancel(true);
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                            }
                        });
                    }

                } else {

                    // Any other failure, such as a network error, is also cancelled and reported
                    // through ErrorHandler.
                    cancel(true);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    });
                }

            }

            // On success this returns null, and onPostExecute ignores the result.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Reached only when the task was not cancelled. The credentials are stored before
            // changeStep(1) moves the flow on, so the next step can read them.
            SharedPreferencesUtil.setPersonLoginCredentials(weakReference.get(), personLoginCredentials);

            ((FirstAccessActivity) weakReference.get()).hideProgress();
            ((FirstAccessActivity) weakReference.get()).changeStep(1);
        }
    }
}
