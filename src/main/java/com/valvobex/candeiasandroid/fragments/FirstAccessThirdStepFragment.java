/*
 * Runs the third first-access step, where the user types a six-digit code into six one-character
 * fields or has it filled from an incoming SMS. onCreateView collects the fields into the static
 * editTexts list, and onViewCreated wires focus movement, the masked phone and e-mail description,
 * the SMS listener and the resend and correct-data links. Each text change rebuilds the static
 * finalToken. Once it has six characters and the static post flag allows,
 * PostValidateFirstAccessTokenAsyncTask sends it and, on success, asks FirstAccessActivity for
 * step 3; a failure sets post back so the code can be sent again. Both tasks reach the activity
 * only through a WeakReference.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FirstAccessActivity;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostResendTokenRequest;
import com.valvobex.candeiasandroid.net.PostValidateFirstAccessTokenRequest;
import com.valvobex.candeiasandroid.util.AppSignatureHashHelper;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.SMSReceiver;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstAccessThirdStepFragment extends Fragment {

    public static final String TAG = FirstAccessThirdStepFragment.class.getSimpleName();

    private TextView tvDescription;
    private TextView tvResend;
    private TextView tvCorrectData;
    private EditText etFirst;
    private EditText etSecond;
    private EditText etThird;
    private EditText etFourth;
    private EditText etFifth;
    private EditText etSixth;
    /**
     * Shared by every instance and by the static clearAllFieldsContent. onKeyActions relies on its
     * order, first to sixth, for the index each listener captures and for the number in each
     * content description.
     */
    private static final List<EditText> editTexts = new ArrayList<>();
    /**
     * The concatenation of the six fields, rebuilt on every text change and read by
     * PostValidateFirstAccessTokenAsyncTask on its background thread.
     */
    private static String finalToken;
    /**
     * Gate that lets typing start only one validation: afterTextChanged clears it before posting,
     * and a failed validation sets it back to true.
     */
    private static boolean post = true;

    private SMSReceiver smsReceiver;
    private AppSignatureHashHelper appSignatureHashHelper;

    public FirstAccessThirdStepFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first_access_third_step, container, false);
        etFirst = view.findViewById(R.id.et_first);
        etSecond = view.findViewById(R.id.et_second);
        etThird = view.findViewById(R.id.et_third);
        etFourth = view.findViewById(R.id.et_fourth);
        etFifth = view.findViewById(R.id.et_fifth);
        etSixth = view.findViewById(R.id.et_sixth);

        // The order added here is the order in which onKeyActions numbers the fields and moves
        // focus between them.
        editTexts.clear();
        post = true;
        editTexts.add(etFirst);
        editTexts.add(etSecond);
        editTexts.add(etThird);
        editTexts.add(etFourth);
        editTexts.add(etFifth);
        editTexts.add(etSixth);

        tvDescription = view.findViewById(R.id.tv_description);
        tvResend = view.findViewById(R.id.tv_resend);
        tvCorrectData = view.findViewById(R.id.tv_correct_data);

        String correctDataHTML = getResources().getString(R.string.correct_data);
        Utility.displayHTMLTextView(tvCorrectData,correctDataHTML);

        String resendHTML = getResources().getString(R.string.resend_token);
        Utility.displayHTMLTextView(tvResend,resendHTML);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run after onCreateView has filled editTexts, since it loops over that list.
        onKeyActions();

        // information
        PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(getActivity());
        if(personLoginCredentials != null) {
            String phone = personLoginCredentials.getPessoa_fisica().getTelefone();
            String maskedPhone = "";
            if (phone != null) {
                try {
                    // Keeps all but the last three characters, e.g. 11987654321 becomes
                    // 11987654***. A phone shorter than three characters makes substring throw,
                    // which leaves the masked value empty.
                    maskedPhone = phone.substring(0, phone.length() - 3).concat("***");
                } catch (Exception e) {
                    // fail safe
                }
            }
            // The format string receives the masked phone first and the stored e-mail second.
            String description = String.format(getString(R.string.description_first_access_third_step), maskedPhone, personLoginCredentials.getEmail());
            Utility.displayHTMLTextView(tvDescription, description);
        }

        // SMS retriever
        appSignatureHashHelper = new AppSignatureHashHelper(getActivity());
        startSMSListener();
        String signature;
        try {
            // Takes the first signature hash. If the helper throws or returns an empty list, null
            // is passed to every resend request.
            signature = new AppSignatureHashHelper(getContext()).getAppSignatures().get(0);
        }
        catch (Exception e) {
            signature = null;
        }
        final String appSignature = signature;

        // on resend click
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new resend task, with the signature from above as its last
                // argument.
                new PostResendTokenAsyncTask(new WeakReference<Activity>(getActivity()), appSignature).execute();
            }
        });

        // on correct data click
        tvCorrectData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FirstAccessActivity)getActivity()).changeStep(1);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (smsReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    private void onKeyActions() {
        for (int i = 0; i < editTexts.size(); i++)
        {
            // content descriptions
            final int position = i;
            // Numbers the fields 1 to 6 for accessibility, e.g. the third field gets the
            // validation_code string formatted with 3.
            editTexts.get(i).setContentDescription(String.format(getResources().getString(R.string.validation_code), (i + 1)));

            editTexts.get(i).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // check backspace pressed
                    if (keyCode == KeyEvent.KEYCODE_DEL)
                        if (((EditText) v).getText().toString().length() == 0)
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // position is a final copy of the loop index, taken so that the
                                // listener can find its own field.
                                View view = editTexts.get(position).focusSearch(View.FOCUS_LEFT);
                                if (view != null) {
                                    view.requestFocus();
                                    ((EditText) view).setText(null);
                                }
                            }
                    return false;
                }
            });
            editTexts.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        if (s.length() > 0) {
                            // Any input moves focus to the field on the right. When focusSearch
                            // finds nothing, the null check leaves focus where it is.
                            View view = editTexts.get(position).focusSearch(View.FOCUS_RIGHT);
                            if (view != null)
                                view.requestFocus();
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Rebuilt from all six fields rather than from s, so a change in any field
                    // yields the whole code, e.g. fields 1,2,3,4,5,6 give 123456.
                    finalToken = etFirst.getText().toString()
                            .concat(etSecond.getText().toString()
                            .concat(etThird.getText().toString()
                            .concat(etFourth.getText().toString()
                            .concat(etFifth.getText().toString()
                            .concat(etSixth.getText().toString())))));
                    // Only a full six-character code is posted. Clearing post first keeps further
                    // edits from starting a second request while this one runs.
                    if (finalToken.length() == 6 && post) {
                        post = false;
                        new PostValidateFirstAccessTokenAsyncTask(new WeakReference<Activity>(getActivity())).execute();
                    }
                }
            });
        }
    }

    /**
     * Registers an SMSReceiver for the SMS Retriever broadcast and starts the Play services SMS
     * Retriever. Any exception along the way is swallowed, so the user can still type the code by
     * hand.
     */
    private void startSMSListener() {
        try {
            smsReceiver = new SMSReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            Objects.requireNonNull(getActivity()).registerReceiver(smsReceiver, intentFilter);
            smsReceiver.setOTPListener(new SMSReceiver.OTPReceiveListener() {
                @Override
                public void onOTPReceived(String otp) {
                    boolean postOpen = post;
                    try {
                        // Takes the first run of six digits in the message, e.g. "code 123456"
                        // yields 123456. With no such run, result stays empty, indexing the split
                        // array throws, and the catch below skips both filling and posting.
                        Pattern pattern = Pattern.compile("\\d{6}");
                        Matcher matcher = pattern.matcher(otp);
                        String result = "";

                        if (matcher.find()) {
                            result = matcher.group(0);
                        }
                        // Splits the digits into one-character strings, one for each field.
                        String[] onlyNumbers = result.split("");

                        // The gate is closed while the fields fill, so the watcher does not post a
                        // code mixed with digits left from an earlier attempt.
                        post = false;
                        etFirst.setText(onlyNumbers[0]);
                        etSecond.setText(onlyNumbers[1]);
                        etThird.setText(onlyNumbers[2]);
                        etFourth.setText(onlyNumbers[3]);
                        etFifth.setText(onlyNumbers[4]);
                        etSixth.setText(onlyNumbers[5]);

                        // Starts validation once, unless one is already running.
                        if (postOpen) {
                            new PostValidateFirstAccessTokenAsyncTask(new WeakReference<Activity>(getActivity())).execute();
                        }
                    }
                    catch (Exception e) {
                        // fail safe
                        post = postOpen;
                    }
                }

                @Override
                public void onOTPReceivedError(String error) {
                }

                @Override
                public void onOTPTimeOut() { }
            });
            // The success and failure listeners are empty, so a failed start only means that no
            // SMS will be delivered to the receiver.
            Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
        catch (Exception e) {
            // fail safe
        }
    }

    /**
     * Empties every field in editTexts and puts focus on the et_first view found in the given
     * activity. mContext must be an Activity that shows et_first, or the cast or requestFocus
     * throws. Clearing leaves finalToken shorter than six characters, so no validation is posted.
     */
    public static void clearAllFieldsContent(Context mContext){
        for(EditText editText:editTexts)
            editText.setText(null);
        Activity activity = ((Activity)mContext);
        EditText et = activity.findViewById(R.id.et_first);
        et.requestFocus();
    }

    /**
     * Asks the server to send the code again, using the stored credentials' id, phone and e-mail
     * plus otpCode, which holds the app signature passed in. Progress is shown before the request
     * and hidden in either outcome.
     */
    private static class PostResendTokenAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private String otpCode;

        PostResendTokenAsyncTask(WeakReference<Activity> weakReference, String otpCode) {
            this.weakReference = weakReference;
            this.otpCode = otpCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FirstAccessActivity)weakReference.get()).showProgress();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Reads the credentials on the background thread. Missing stored credentials throw
                // here and go through the error path below.
                PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(weakReference.get());
                PostResendTokenRequest.queryForEntries(weakReference.get(),
                        personLoginCredentials.getId(),
                        personLoginCredentials.getPessoa_fisica().getTelefone(),
                        personLoginCredentials.getEmail(),
                        otpCode);

                return  null;
            }
            catch (final Exception e) {
                // Progress is hidden first, then the error is reported. An HTTPException whose
                // body parses to an ErrorResponse with an error shows that text in a snackbar;
                // anything else goes to ErrorHandler.
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FirstAccessActivity)weakReference.get()).hideProgress();
                    }
                });
                if (e instanceof HTTPException) {
                    try {
                        final ErrorResponse errorResponse = (new ErrorResponse()).buildFromJson(((HTTPException) e).getData());
                        if (errorResponse != null && errorResponse.getError() != null) {
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), errorResponse.getError(), true);
                                }
                            });
                            // cancel(true) makes AsyncTask call onCancelled instead of
                            // onPostExecute, so the success snackbar is not shown after a failure.
                            cancel(true);
                            return null;
                        } else {
                            cancel(true);
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                                }
                            });
                        }
                    } catch (final Exception ex) {
                        cancel(true);
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                            }
                        });
                    }
                } else {
                    cancel(true);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    });
                }
            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FirstAccessActivity)weakReference.get()).hideProgress();
                    // Reached only when doInBackground did not cancel, that is, when the resend
                    // request returned without throwing.
                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.success_code_resend, true);
                }
            });
        }
    }

    /**
     * Sends finalToken for validation. When the request returns without throwing, it hides
     * progress and moves FirstAccessActivity to step 3.
     */
    private static class PostValidateFirstAccessTokenAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;

        PostValidateFirstAccessTokenAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FirstAccessActivity)weakReference.get()).showProgress();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Reads the static finalToken when the background work starts, so it sends
                // whatever the fields hold at that moment.
                PostValidateFirstAccessTokenRequest.queryForEntries(weakReference.get(), finalToken);
                return  null;
            }
            catch (final Exception e) {
                // Reopens the gate so that typing a corrected code can post again. After a
                // success, post stays false until the step's view is created again.
                post = true;
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FirstAccessActivity)weakReference.get()).hideProgress();
                    }
                });
                if (e instanceof HTTPException) {
                    try {
                        final ErrorResponse errorResponse = (new ErrorResponse()).buildFromJson(((HTTPException) e).getData());
                        if (errorResponse != null && errorResponse.getError() != null) {
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), errorResponse.getError(), true);
                                }
                            });
                            // Cancelling keeps onPostExecute, and with it the move to step 3, from
                            // running.
                            cancel(true);
                            return null;
                        } else {
                            cancel(true);
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                                }
                            });
                        }
                    } catch (final Exception ex) {
                        cancel(true);
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                            }
                        });
                    }
                } else {
                    cancel(true);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    });
                }
            }
            return  null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute already runs on the UI thread. It hides progress and then advances to
            // step 3.
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FirstAccessActivity)weakReference.get()).hideProgress();
                }
            });
            ((FirstAccessActivity)weakReference.get()).changeStep(3);
        }
    }

}
