/*
 * Shows the deduction offered in the current budget and lets the user apply it to the current
 * booking. onCreate copies the budget and booking from the BudgetDataHolder and SearchValuesHolder
 * singletons into static fields. onActivityCreated fills in the deduction name and amount and
 * wires the button to PutDeductionAsyncTask. The task shows a progress bar, sends the deduction,
 * then reloads budget and booking into the same static fields on a background thread. On success
 * onPostExecute writes them back to the singletons and restarts the host activity with a success
 * message; a false result shows a snackbar, and exceptions go to ErrorHandler or redirect to
 * MainActivity.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.GetBookingBudgetRequest;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PutDeductionRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class DeductionFragment extends Fragment {
    private final static String LOG_TAG = DeductionFragment.class.getName();

    /**
     * Static so the static nested task can read and replace them; they are shared by every
     * instance of this fragment, so the last onCreate decides which booking the task uses.
     */
    private static Booking mBooking;
    private static Budget mBudget;

    private PutDeductionAsyncTask mPutTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onActivityCreated calls mBudget.getDeduction() with no null check, so the holder must
        // already hold a budget with a deduction when this fragment is created.
        mBudget = BudgetDataHolder.getInstance().getBudget();
        mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deduction, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView tvDeductionName = getView().findViewById(R.id.tv_deduction_name);
        tvDeductionName.setText(mBudget.getDeduction().getPercentageName());

        TextView tvInfoValue = getView().findViewById(R.id.tv_info_value);
        // info_deduction is a format string whose placeholder receives the amount formatted by
        // StringUtils; the result is rendered as HTML.
        String info = getString(R.string.info_deduction);
        String value = StringUtils.doubleToStringDecimalFormat(mBudget.getDeduction().getAmount());
        Utility.displayHTMLTextView(tvInfoValue, String.format(info, value));

        Button mBtnUse = getView().findViewById(R.id.btn_use);
        mBtnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task unless a previous one is still pending.
                if (mPutTask != null && mPutTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                mPutTask = new PutDeductionAsyncTask(new WeakReference<Activity>(getActivity()));
                mPutTask.execute();
            }
        });

    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; it reaches the
     * activity only through the weak reference and the data only through the outer static fields.
     */
    private static class PutDeductionAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Result of the PUT request; it stays false if anything throws, and onPostExecute chooses
         * between success and failure on this flag alone.
         */
        boolean put = false;
        private CustomProgressBar customProgressBar;

        //Using WeakReference we don't leak the Activity/Context
        private final WeakReference<Activity> weakReference;

        PutDeductionAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground; the bar is hidden either in onCancelled
            // or in onPostExecute, depending on how the work ends.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // The deduction is applied first, then budget and booking are fetched again for
                // the same booking id so the holders get the new totals. If the PUT throws, the
                // two fetches are skipped and the static fields keep their old values.
                put = PutDeductionRequest.queryForEntries(weakReference.get(), mBooking.getId(), mBudget.getDeduction().getId());

                mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
                mBooking = GetBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());

            } catch (Exception e) {
                // cancel(true) below means onPostExecute will not run; onCancelled hides the
                // progress bar instead.
                cancel(true);

                if (e instanceof HTTPException) {
                    try {
                        ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                        // The category "index" sends the user to MainActivity with the server's
                        // error text as the error_redirect extra; every other category goes to
                        // ErrorHandler.
                        if (errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")) {
                            Intent intent = new Intent(weakReference.get(), MainActivity.class);
                            intent.putExtra("error_redirect", errorResponse.getError());
                            weakReference.get().startActivity(intent);
                            try {
                                // finishAffinity also finishes the activities below this one in
                                // the task that share its affinity; if it throws, only the current
                                // activity is finished.
                                weakReference.get().finishAffinity();
                            } catch (Exception ignored) {
                                weakReference.get().finish();
                            }
                        } else {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }

                    } catch (Exception e1) {
                        // Reached when the error body cannot be parsed or the redirect fails; the
                        // secondary exception e1 is reported rather than the original HTTP error.
                        ErrorHandler.throwError(weakReference.get(), e1, weakReference.get().findViewById(R.id.main));
                        Log.e(LOG_TAG, String.valueOf(e1.getMessage()));
                    }
                } else {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Only hides the bar; no message is shown here because the catch block has already
            // reported the error.
            customProgressBar.hide();
        }

        @Override
        protected void onPostExecute(Void result) {
            Activity activity = weakReference.get();
            if (put) {
                // The singletons are updated before the activity check, so the refreshed budget
                // and booking are stored even if the activity is gone.
                BudgetDataHolder.getInstance().setBudget(mBudget);
                SearchValuesHolder.getInstance().getSearchValues().setBooking(mBooking);

                if (activity == null) {
                    return;
                }
                // The host activity is restarted from its own intent with a "text" extra holding a
                // string resource id; overridePendingTransition(0, 0) turns off the transition
                // animation.
                Intent intent = activity.getIntent();
                intent.putExtra("text", R.string.success_added_benefit);
                customProgressBar.hide();
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);

            } else {
                // A false result means the request returned without throwing but did not apply the
                // deduction; the user stays on the screen and sees a snackbar.
                if (activity == null) {
                    return;
                }
                customProgressBar.hide();
                Utility.showInfoSnackbar(activity.findViewById(R.id.main), R.string.error_added_benefit, true);
            }
        }
    }
}
