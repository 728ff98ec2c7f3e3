/*
 * Lets the user type a voucher code and apply it as a deduction to the current booking. onCreate
 * copies the budget and booking from the singletons into static fields. The button hides the
 * keyboard, stores the code, ignores empty input and starts PutDeductionVoucherAsyncTask unless
 * one is pending. The task sends the code, fetches budget and booking again, and onPostExecute
 * publishes them to the singletons and restarts the host activity with a success message, or shows
 * a snackbar when the result is false. On an exception, a 403 restarts the activity with the
 * voucher error text, the error category "index" redirects to MainActivity, and anything else goes
 * to ErrorHandler.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.GetBookingBudgetRequest;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PutDeductionVoucherRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class DeductionVoucherFragment extends Fragment {
    private final static String LOG_TAG = DeductionVoucherFragment.class.getName();

    /**
     * Static so the static nested task can read and replace them; the last onCreate of any
     * instance decides which booking is used.
     */
    private static Booking mBooking;
    private static Budget mBudget;

    private EditText etValue;

    /**
     * Static for the same reason; it is assigned on every click, before both the empty check and
     * the pending-task check.
     */
    private static String voucherCode;
    private PutDeductionVoucherAsyncTask mPutTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBudget = BudgetDataHolder.getInstance().getBudget();
        // With no search values mBooking becomes null; doInBackground then throws at
        // mBooking.getId(), which lands in the generic branch and goes to ErrorHandler.
        mBooking = (SearchValuesHolder.getInstance().getSearchValues() != null) ? SearchValuesHolder.getInstance().getSearchValues().getBooking() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deduction_voucher, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        etValue = getView().findViewById(R.id.et_value);

        Button mBtnUse = getView().findViewById(R.id.btn_use);
        mBtnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so even an ignored click dismisses it.
                Utility.hideKeyboard(getActivity());

                voucherCode = etValue.getText().toString();

                // The text is not trimmed, so a code made only of spaces is still sent.
                if (voucherCode.isEmpty()) return;

                // A new task starts only when no previous one is still pending.
                if (mPutTask != null && mPutTask.getStatus() != AsyncTask.Status.FINISHED) return;
                mPutTask = new PutDeductionVoucherAsyncTask(new WeakReference<Activity>(getActivity()));
                mPutTask.execute();
            }
        });

    }

    private static class PutDeductionVoucherAsyncTask extends AsyncTask<Void, Void, Void> {
        //Using WeakReference we don't leak the Activity/Context
        private final WeakReference<Activity> weakReference;
        boolean put = false;
        private CustomProgressBar customProgressBar;

        PutDeductionVoucherAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                put = PutDeductionVoucherRequest.queryForEntries(weakReference.get(), mBooking.getId(), voucherCode);

                mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
                mBooking = GetBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());

            } catch (Exception e) {
                // The bar is hidden here because the class has no onCancelled override; after
                // cancel(true) onPostExecute is skipped, so nothing else would hide it.
                customProgressBar.hide();

                cancel(true);

                if (e instanceof HTTPException) {
                    try {
                        ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                        if (errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")) {
                            Intent intent = new Intent(weakReference.get(), MainActivity.class);
                            intent.putExtra("error_redirect", errorResponse.getError());
                            weakReference.get().startActivity(intent);
                            try {
                                weakReference.get().finishAffinity();
                            } catch (Exception ignored) {
                                weakReference.get().finish();
                            }
                        } else if (((HTTPException) e).getStatusCode() == 403) {
                            Intent intent = weakReference.get().getIntent();
                            intent.putExtra("text", R.string.error_added_deduction_voucher);
                            weakReference.get().finish();
                            weakReference.get().overridePendingTransition(0, 0);
                            weakReference.get().startActivity(intent);
                        } else {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }

                    } catch (Exception e1) {
                        // The same 403 handling applies when the body cannot be parsed, so a
                        // rejected voucher still shows the voucher message; for other statuses the
                        // parse failure e1 is reported instead.
                        if (((HTTPException) e).getStatusCode() == 403) {
                            Intent intent = weakReference.get().getIntent();
                            intent.putExtra("text", R.string.error_added_deduction_voucher);
                            weakReference.get().finish();
                            weakReference.get().overridePendingTransition(0, 0);
                            weakReference.get().startActivity(intent);
                        } else {
                            ErrorHandler.throwError(weakReference.get(), e1, weakReference.get().findViewById(R.id.main));
                        }
                        Log.e(LOG_TAG, String.valueOf(e1.getMessage()));
                    }
                } else {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Set only when the PUT returned true and both fetches finished without throwing.
            if (put) {
                BudgetDataHolder.getInstance().setBudget(mBudget);
                SearchValuesHolder.getInstance().getSearchValues().setBooking(mBooking);

                // The host activity is restarted from its own intent with a "text" extra holding a
                // string resource id, with the transition animation turned off.
                Intent intent = weakReference.get().getIntent();
                intent.putExtra("text", R.string.success_added_deduction_voucher);
                customProgressBar.hide();
                weakReference.get().finish();
                weakReference.get().overridePendingTransition(0, 0);
                weakReference.get().startActivity(intent);

            } else {
                // A false result keeps the user on the screen so they can correct the code, and
                // shows a snackbar.
                customProgressBar.hide();
                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_added_deduction_voucher, true);
            }
        }
    }
}
