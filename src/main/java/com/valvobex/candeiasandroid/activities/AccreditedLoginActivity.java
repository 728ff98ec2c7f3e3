/*
 * Collects a credential and a CPF, checks them on the device, and sends them to the server in a
 * background task; when the request succeeds, it stores the accredited flag in shared preferences
 * and opens MainActivity. The access button and the CPF field's editor action both call access(),
 * which runs its checks in order and starts AccreditedLoginAsyncTask only if every check passes.
 * The task shows a progress bar before the request, posts the login off the UI thread, and then
 * saves the flag and navigates. Back and the toolbar home button return to InitScreenActivity.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.net.PostAccreditedLoginRequest;
import com.valvobex.candeiasandroid.util.CpfUtils;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.valvobex.candeiasandroid.util.VideoUtility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class AccreditedLoginActivity extends AppCompatActivity {

    private Button btnAccess;
    private TextInputEditText etCredential;
    private TextInputEditText etCpf;
    private TextInputLayout textInputLayoutCredential;
    private TextInputLayout textInputLayoutCpf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accredited_login);

        etCredential = findViewById(R.id.credential);
        etCpf = findViewById(R.id.cpf);

        // Because a text listener is attached to the CPF field, its text can hold non-digit
        // characters, so access() removes them before validating and sending.
        etCpf.addTextChangedListener(Mask.insert(Mask.MaskType.CPF, etCpf));
        Utility.changeEditTextDrawableColor(this, R.drawable.ic_card, R.color.monochromaticLightest, etCpf);

        textInputLayoutCredential = findViewById(R.id.textInputLayout);
        textInputLayoutCpf = findViewById(R.id.textInputLayout2);

        VideoView videoBG = findViewById(R.id.vv_video_background);
        VideoUtility.displayVideo(videoBG);

        btnAccess = findViewById(R.id.btn_access);
        btnAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                access();
            }
        });

        // The CPF field is the last input, so its keyboard action submits the form just as the
        // button does; returning true consumes the action so the keyboard's default handling does
        // not also run.
        etCpf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                access();
                return true;
            }
        });
    }

    /**
     * Errors from an earlier attempt are cleared first so that only the current problem is shown.
     * The checks run in this order: network, empty credential, empty CPF, then CPF validity, and
     * the first one that fails stops the method. For example, credential "abc" with an empty CPF
     * marks the CPF field and sends no request.
     */
    private void access() {
        Utility.hideKeyboard(this);
        textInputLayoutCredential.setError(null);
        textInputLayoutCpf.setError(null);

        if (!Utility.isNetworkAvailable(this)) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.no_internet_message, true);
            return;
        }

        String credential = etCredential.getText().toString();
        String cpf = etCpf.getText().toString();

        if (TextUtils.isEmpty(credential)) {
            textInputLayoutCredential.setError(getString(R.string.required_field));
            textInputLayoutCredential.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(cpf)) {
            textInputLayoutCpf.setError(getString(R.string.required_field));
            textInputLayoutCpf.requestFocus();
            return;
        }

        // Only the digits are validated, so "123.456.789-09" is checked as "12345678909".
        if (!CpfUtils.isValidCPF(cpf.replaceAll("[^0-9]", ""))) {
            textInputLayoutCpf.setError(getResources().getString(R.string.invalid_cpf));
            return;
        }

        // The request receives this same digit-only form.
        cpf = cpf.replaceAll("[^0-9]", "");

        // The task holds this activity through a WeakReference, so the task alone does not keep
        // the activity reachable.
        new AccreditedLoginAsyncTask(new WeakReference<>(this), credential, cpf).execute();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, InitScreenActivity is opened with a left-to-right slide
        // and this screen is finished.
        super.onBackPressed();
        startActivity(new Intent(this, InitScreenActivity.class));
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    // HOME BUTTON TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // QUERY FOR ENTRIES
    private static class AccreditedLoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<AccreditedLoginActivity> weakReference;
        private String credential;
        private String cpf;
        private CustomProgressBar customProgressBar;

        AccreditedLoginAsyncTask(WeakReference<AccreditedLoginActivity> weakReference, String credential, String cpf) {
            this.weakReference = weakReference;
            this.credential = credential;
            this.cpf = cpf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is created and shown on the UI thread before the network call
            // begins.
            customProgressBar = new CustomProgressBar(R.string.authenticating, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception from the request cancels the task. A cancelled AsyncTask does not call
            // onPostExecute, so on failure the accredited flag is not saved and MainActivity is
            // not started.
            try {
                PostAccreditedLoginRequest.queryForEntries(credential, cpf);
            } catch (Exception e) {
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            customProgressBar.hide();

            // The flag is written before MainActivity starts, so the next screen can already read
            // it.
            SharedPreferencesUtil.saveAccredited(weakReference.get(), true);

            weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
        }
    }
}
