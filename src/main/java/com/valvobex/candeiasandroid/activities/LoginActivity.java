/*
 * Signs a user in and routes them onward. On creation the screen shows any message passed in the
 * intent and clears the accredited flag. It then checks in the background for a saved token and
 * jumps to MainActivity if one exists, plays a background video, and loads Remote Config behind a
 * progress bar. Submitting the form validates the fields and runs ProcessLoginAsyncTask, which
 * logs in off the main thread, loads hotel policies when an "origin" extra is present, stores the
 * account on success and opens BookActivity or MainActivity. The forgot-password link first
 * fetches contact information into a static field, then shows a full-screen dialog.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.ForgotPasswordFragment;
import com.valvobex.candeiasandroid.models.ContactInformation;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.LoginCredentials;
import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.net.GetContactInformationRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.LoginRequest;
import com.valvobex.candeiasandroid.net.PoliciesRequest;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.PostFirebaseTokenAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.valvobex.candeiasandroid.util.VideoUtility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;

public class LoginActivity extends AppCompatActivity {

    private final static String LOG_TAG = LoginActivity.class.getCanonicalName();

    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutPassword;
    private TextView tvForgotPassword;
    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView tvFirstAccess;
    private TextView tvNewCustomer;
    /**
     * Assigned in initializeFirebaseConfig at the end of onCreate and read by newCustomer for the
     * "associate_url" key.
     */
    private FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * Static, so the value outlives this activity instance and is kept across later login screens.
     * GetContactInformationAsyncTask writes it on a worker thread and getContactInformation reads
     * it; it stays null until a fetch succeeds.
     */
    private static ContactInformation contactInformation;
    /**
     * Static and replaced with a new dialog each time the contact fetch completes.
     */
    private static CustomFullScreenDialogFragment forgotPasswordDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getIntent().hasExtra("logout_message")) {
            // The extra holds a string resource id; the -1 default is never used because hasExtra
            // was checked first.
            int message_id = getIntent().getIntExtra("logout_message", -1);
            Utility.showInfoSnackbar(findViewById(R.id.main), getString(message_id), 5);
        }

        // Resets the accredited flag each time this screen is created, so a later step has to set
        // it again.
        SharedPreferencesUtil.saveAccredited(this,false);

        textInputLayoutEmail = findViewById(R.id.textInputLayout);
        textInputLayoutPassword = findViewById(R.id.textInputLayout2);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);

        tvFirstAccess = findViewById(R.id.tv_first_access);

        String firstAccess = getResources().getString(R.string.first_access);
        Utility.displayHTMLTextView(tvFirstAccess, firstAccess);

        tvNewCustomer = findViewById(R.id.tv_new_customer);

        String newCustomer = getResources().getString(R.string.new_customer);
        Utility.displayHTMLTextView(tvNewCustomer, newCustomer);

        // Starts the saved-token check before the form is wired. Its result arrives later on the
        // main thread, so the rest of onCreate still runs; if a token exists, the screen then
        // moves to MainActivity and finishes.
        attemptToLoginWithPreviouslySavedToken();

        VideoView vv_video = findViewById(R.id.vv_video_background);
        VideoUtility.displayVideo(vv_video);

        // Set up the login form.
        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);

        // Any IME action from the password field, not only "done", starts a login, and returning
        // true consumes the event.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                attemptLogin();
                return true;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        //customize home indicator
        Drawable homeIndicator = getResources().getDrawable(R.drawable.btn_close, getTheme());
        //this will set the color of the drawable
        homeIndicator.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.monochromaticLightest), PorterDuff.Mode.SRC_IN));

        // The tinted close icon replaces the up arrow; taps on it arrive in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(homeIndicator);

        //Login was opened from ClassActivity: ask the user to log in to book
        if (getIntent().hasExtra("origin") && getIntent().getStringExtra("origin").equals(ClassActivity.class.getName())) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.request_login_to_book, true);
        }

        if(getIntent().hasExtra("show_modal_inactive_user")  && getIntent().getBooleanExtra("show_modal_inactive_user", false)){
            // Only a neutral OK button with a null listener, so tapping it just dismisses the
            // dialog.
            new AlertDialog.Builder(this)
                .setMessage(R.string.inactive_user)
                .setNeutralButton(R.string.ok, null)
                .show();
        }

        initializeFirebaseConfig();
    }

    public void initializeFirebaseConfig(){
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 86400 seconds is 24 hours. Within that window fetchAndActivate serves cached values
        // instead of going to the network, and the XML defaults apply until fetched values are
        // activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(86400L).build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The null message gives a bare spinner. It is hidden in both the success and failure
        // branches below, so a failed fetch never leaves it showing.
        CustomProgressBar customProgressBar = new CustomProgressBar(null, this);
        customProgressBar.show();

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // True when newly fetched values were activated, false when the active values
                    // were already current.
                    boolean updated = task.getResult();
                    Log.d(LOG_TAG, "Config params updated: " + updated);
                } else {
                    Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customProgressBar.hide();
                    }
                });
            }
        });
    }

    private void attemptLogin() {

        // Clears the previous errors first so only problems from this attempt stay visible.
        Utility.hideKeyboard(this);
        //reset errors
        textInputLayoutEmail.setError(null);
        textInputLayoutPassword.setError(null);

        // Without a network nothing is validated or sent; only the snackbar appears.
        if(!Utility.isNetworkAvailable(this)){
            Utility.showInfoSnackbar(findViewById(R.id.main),R.string.no_internet_message, true);
            return;
        }

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !Utility.isPasswordValid(password)) {
            textInputLayoutPassword.setError(getString(R.string.error_invalid_password));
            focusView = textInputLayoutPassword;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            textInputLayoutEmail.setError(getString(R.string.error_field_required));
            focusView = textInputLayoutEmail;
            cancel = true;
        } else if (!Utility.isEmailValid(email)) {
            textInputLayoutEmail.setError(getString(R.string.error_invalid_email));
            focusView = textInputLayoutEmail;
            cancel = true;
        }

        if (!cancel) {
            // The task receives only a weak reference and the typed values, and it reports results
            // to the user itself.
            new ProcessLoginAsyncTask(new WeakReference<>(this), email, password).execute();
        } else {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    private void attemptToLoginWithPreviouslySavedToken() {
        new LoginAsyncTask(new WeakReference<>(this)).execute();
    }

    /**
     * A static nested class with a weak reference does not pin the activity while the token check
     * runs.
     */
    private static class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        final WeakReference<LoginActivity> mLoginActivity;
        private boolean userWillLog = false;

        LoginAsyncTask(WeakReference<LoginActivity> mLoginActivityArg) {
            mLoginActivity = mLoginActivityArg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Written on the worker thread and read in onPostExecute; AsyncTask makes that write
            // visible on the main thread.
            userWillLog = Utility.userHasToken(mLoginActivity.get());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LoginActivity activity = mLoginActivity.get();
            // A destroyed activity yields null, and navigation is then skipped.
            if(userWillLog && activity != null){
                activity.navigateToMainActivity();
            }
        }
    }

    public void forgotPassword(View view) {
        // Same offline check as attemptLogin; nothing is fetched and no dialog opens.
        if(!Utility.isNetworkAvailable(this)){
            Utility.showInfoSnackbar(findViewById(R.id.main),R.string.no_internet_message, true);
            return;
        }
        new GetContactInformationAsyncTask(new WeakReference<>(this)).execute();
    }

    public void firstAccess(View view){
        Intent firstAccessIntent = new Intent(this, FirstAccessActivity.class);
        startActivity(firstAccessIntent);
    }

    public void newCustomer(View view){
        // The URL comes from Remote Config, either fetched or from the XML defaults, and
        // ACTION_VIEW hands it to whatever app handles that link.
        Intent newCustomerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(firebaseRemoteConfig.getString("associate_url")));
        startActivity(newCustomerIntent);
    }

    /**
     * Logs the user in; when the login came from ClassActivity, also gets the hotel policies
     * and sends the user to BookActivity
     */
    private class ProcessLoginAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the outer LOG_TAG, so log lines from this task carry the inner class name.
         */
        private final String LOG_TAG = ProcessLoginAsyncTask.class.getCanonicalName();
        private WeakReference<LoginActivity> weakReference;
        private LoginCredentials credentials;
        private CustomProgressBar customProgressBar;
        private String username;
        private String password;
        /**
         * mPolicie and origin are filled in doInBackground and read in onPostExecute to choose
         * between BookActivity and MainActivity.
         */
        private Policie mPolicie = null;
        private String origin = null;

        public ProcessLoginAsyncTask(WeakReference<LoginActivity> weakReference, String username, String password) {
            this.weakReference = weakReference;
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before the worker thread starts, so the authenticating spinner is visible
            // for the whole request.
            customProgressBar = new CustomProgressBar(R.string.authenticating, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On an exception the task cancels itself. AsyncTask then calls onCancelled
                // instead of onPostExecute, so the snackbars posted in this catch block are the
                // only feedback for that failure.
                credentials = LoginRequest.attemptLogin(username,password, weakReference.get());
            } catch (final Exception ex) {
                customProgressBar.hide();
                this.cancel(true);

                    if (ex instanceof HTTPException) {
                        try {
                            // An HTTP error body is parsed as ErrorResponse. A non-empty error
                            // field is shown as is; a null or empty one falls back to the generic
                            // unavailable message. If the body cannot be parsed at all, the
                            // deprecated-app snackbar is shown instead.
                            final ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) ex).getData());
                            String message = (errorResponse.getError() == null || errorResponse.getError().isEmpty()) ? weakReference.get().getResources().getString(R.string.unavailable_service_message) : errorResponse.getError();

                            final String error = message;
                            // doInBackground runs on a worker thread, so every snackbar is posted
                            // to the UI thread.
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), error, true);
                                }
                            });
                        } catch (final Exception parseException) {
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showActionAppDeprecatedSnackbar(weakReference.get().findViewById(R.id.main), weakReference.get().getResources().getString(R.string.dreprecated_app));
                                }
                            });
                        }
                    } else {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.unavailable_service_message, true);
                            }
                        });
                    }

            }

            //when the activity was opened with an origin, load the hotel policies
            try {
                // Runs after the login attempt whatever its outcome. Any exception here, such as a
                // missing hotel response or class hotel in the holders, is only logged and leaves
                // mPolicie null.
                if (weakReference.get().getIntent().hasExtra("origin")) {
                    origin = weakReference.get().getIntent().getStringExtra("origin");

                    // All booking parameters come from the HotelDataHolder and SearchValuesHolder
                    // singletons, which must already have been filled by the screens the user came
                    // from. The new login token is passed along with them.
                    mPolicie = PoliciesRequest.queryForEntries(weakReference.get(),
                            HotelDataHolder.getInstance().getHotelResponse().getId(),
                            SearchValuesHolder.getInstance().getSearchValues().getClassHotel().getId(),
                            HotelDataHolder.getInstance().getHotelResponse().getStart_date(),
                            HotelDataHolder.getInstance().getHotelResponse().getEnd_date(),
                            HotelDataHolder.getInstance().getHotelResponse().getGuests(),
                            HotelDataHolder.getInstance().getHotelResponse().getChild_guests(),
                            HotelDataHolder.getInstance().getHotelResponse().getToken(),
                            true, false, credentials.getToken(), null);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reached when LoginRequest returns null without throwing, because a thrown exception
            // cancels the task and skips this method.
            if (credentials == null) {
                customProgressBar.hide();
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main),R.string.unavailable_service_message, true);
                    }
                });
                return;
            }

            // A non-empty token means success; a null or empty token means the server rejected the
            // email and password.
            if (!TextUtils.isEmpty(credentials.getToken())) {
                // Clears the stored person credentials, then saves the new device id and registers
                // an account holding the email, password, token, user id and access credential.
                SharedPreferencesUtil.setPersonLoginCredentials(weakReference.get(), null);
                SharedPreferencesUtil.saveDeviceID(weakReference.get(), credentials.getDevice_id());
                Utility.addNewUserAccount(weakReference.get(), username, password, credentials.getToken(), credentials.getUser_id(), credentials.getUser_credential_access());

                // The messaging token is fetched asynchronously. If that fails, registration is
                // skipped silently; otherwise the token is posted with the device id using the
                // base context.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String FCMToken = task.getResult();

                            new PostFirebaseTokenAsyncTask(new WeakReference<>(weakReference.get().getBaseContext()), FCMToken, credentials.getDevice_id()).execute();
                        });

                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(credentials.getUser_id()));

                // Goes to booking only when the login came from ClassActivity and the policies
                // loaded; a failed policies request sends the user to MainActivity instead.
                if (origin != null && origin.equals(ClassActivity.class.getName()) && mPolicie != null) {
                    // Attaches the policies to the existing search values or, when none exist yet,
                    // to a new SearchValues stored in the holder.
                    if(SearchValuesHolder.getInstance().getSearchValues() != null){
                        SearchValuesHolder.getInstance().getSearchValues().setPolicie(mPolicie);
                    } else {
                        SearchValues searchValues = new SearchValues();
                        searchValues.setPolicie(mPolicie);
                        SearchValuesHolder.getInstance().setSearchValues(searchValues);
                    }

                    customProgressBar.hide();

                    // finish() only schedules destruction, so the activity remains usable as the
                    // context for the intent below.
                    weakReference.get().finish();

                    Intent intent = new Intent(weakReference.get(), BookActivity.class);
                    weakReference.get().startActivity(intent);
                } else {
                    // In onPostExecute this Handler binds to the main looper. It hides the spinner
                    // 1000 ms later, keeping it up while MainActivity starts.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            customProgressBar.hide();
                        }
                    }, 1000);

                    weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));

                    try{
                        // finishAffinity also closes the activities beneath this one in the task,
                        // so Back from MainActivity cannot reach the login flow. If it throws,
                        // only this activity is finished.
                        weakReference.get().finishAffinity();
                    }catch (Exception ex){
                        weakReference.get().finish();
                    }
                }
            } else {
                // Already on the main thread here, so runOnUiThread runs the snackbar at once.
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_incorrect_email_or_password, true);
                    }
                });
                customProgressBar.hide();
            }
        }
    }

    /**
     * Static with a weak reference, like LoginAsyncTask, so the contact request does not hold the
     * activity.
     */
    private static class GetContactInformationAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<LoginActivity> weakReference;
        private CustomProgressBar customProgressBar;

        GetContactInformationAsyncTask(WeakReference<LoginActivity> activity) {
            weakReference = activity;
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
                // Stores into the static field. On failure the task is cancelled, so the dialog in
                // onPostExecute never opens and ErrorHandler reports the error against the main
                // view.
                contactInformation = GetContactInformationRequest.queryForEntries(weakReference.get());
            } catch (Exception e) {
                customProgressBar.hide();
                this.cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is built only after contact information has been stored, and it receives
            // an empty argument bundle.
            forgotPasswordDialogFragment = new CustomFullScreenDialogFragment.Builder(weakReference.get())
                    .setTitle(R.string.forgot_my_password)
                    .setContent(ForgotPasswordFragment.class, new Bundle())
                    .build();

                forgotPasswordDialogFragment.show(weakReference.get().getSupportFragmentManager(), "change_password_tag");

            customProgressBar.hide();
        }
    }

    public void showForgotPasswordRequestMessage(String message) {

        // Uses the integer overload with 8, where onCreate passes 5 for the logout message.
        Utility.showInfoSnackbar(findViewById(R.id.main), message, 8);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The close icon opens InitScreenActivity without finishing this screen, and the
                // slide animations make it enter from the left.
                Intent intent = new Intent(this, InitScreenActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public ContactInformation getContactInformation() {
        // Returns the static value, which is null until a contact fetch has succeeded in this
        // process.
        return contactInformation;
    }
}
