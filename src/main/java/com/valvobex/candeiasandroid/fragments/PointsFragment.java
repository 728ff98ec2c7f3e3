/*
 * Lets the user choose how many ticket points to apply to the current booking and submits them.
 * onCreate copies the budget and booking from the singletons into static fields, so it must run
 * before onActivityCreated, which reads the ticket amount from them. onActivityCreated sets up the
 * input and the plus and minus steppers. The Use button starts PutPointsAsyncTask. The task sends
 * the points and then reloads the budget and booking into the same static fields. On success it
 * writes them back to the singletons and restarts the host activity with a success message.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.valvobex.candeiasandroid.net.PutPointsRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.InputFilterMinMax;
import com.valvobex.candeiasandroid.util.RepeatListener;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class PointsFragment extends Fragment {

    private static final String LOG_TAG = PointsFragment.class.getName();
    /**
     * Static so the static PutPointsAsyncTask can read the booking id and replace both values with
     * the refreshed server copies; they are set in onCreate and are shared by every instance of
     * this fragment.
     */
    private static Budget mBudget;
    private static Booking mBooking;
    private EditText etValue;
    private PutPointsAsyncTask mPutTask;
    private Button btnPlus, btnMinus, btnUse;
    /**
     * Holds the value the plus and minus buttons step from; it starts at the ticket amount and
     * only the buttons change it, so typing in etValue does not update it.
     */
    private int maxPointsSize = 0;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mBudget = BudgetDataHolder.getInstance().getBudget();

        if (SearchValuesHolder.getInstance().getSearchValues() != null) {
            mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_points, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        etValue = getView().findViewById(R.id.et_value);
        // The counter starts at the full ticket amount, which is also its ceiling, so plus does
        // nothing until minus has been pressed.
        maxPointsSize = mBudget.getTicket().getAmount();
        btnPlus = getView().findViewById(R.id.btn_plus);
        plusMinusAdults("plus", btnPlus);
        btnMinus = getView().findViewById(R.id.btn_minus);
        plusMinusAdults("minus", btnMinus);
        // The typed value is bounded by 0 and the ticket amount, and the field starts showing that
        // amount.
        etValue.setFilters(new InputFilter[]{ new InputFilterMinMax("0", String.valueOf(mBudget.getTicket().getAmount()))});
        etValue.setText(String.valueOf(mBudget.getTicket().getAmount()));
        btnUse = getView().findViewById(R.id.btn_use);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time; the task parses it with BigInteger, so an empty
                // field throws NumberFormatException in the background and takes the error path.
                // A new task starts only when no previous one is still pending.
                if (mPutTask != null && mPutTask.getStatus() != AsyncTask.Status.FINISHED) return;
                PutPointsAsyncTask async = new PutPointsAsyncTask(new WeakReference<Activity>(getActivity()), etValue.getText().toString());
                mPutTask = async;
                async.execute();
            }
        });
    }

    /**
     * Makes the button a plus or minus stepper depending on action; the same step runs on a click
     * and through RepeatListener on touch. Plus stops at the ticket amount and minus stops at 1,
     * so with an amount of 3 the buttons move the value between 1 and 3.
     */
    private void plusMinusAdults(final String action, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equals("plus") && maxPointsSize < mBudget.getTicket().getAmount()) {
                    maxPointsSize++;
                    etValue.setText(String.valueOf(maxPointsSize));
                }
                if (action.equals("minus") && maxPointsSize > 1) {
                    maxPointsSize--;
                    etValue.setText(String.valueOf(maxPointsSize));
                }
            }
        });

        button.setOnTouchListener(new RepeatListener(100, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equals("plus") && maxPointsSize < mBudget.getTicket().getAmount()) {
                    maxPointsSize++;
                    etValue.setText(String.valueOf(maxPointsSize));
                }
                if (action.equals("minus") && maxPointsSize > 1) {
                    maxPointsSize--;
                    etValue.setText(String.valueOf(maxPointsSize));
                }
            }
        }));
    }

    /**
     * Static nested class holding only a weak reference to the activity, so the running task does
     * not keep the activity itself; put records whether the points request succeeded and picks the
     * branch in onPostExecute.
     */
    private static class PutPointsAsyncTask extends AsyncTask<Void, Void, Void> {
        private String value;
        private final WeakReference<Activity> weakReference;
        private CustomProgressBar customProgressBar;
        boolean put = false;

        PutPointsAsyncTask(WeakReference<Activity> weakReference, String value) {
            this.weakReference = weakReference;
            this.value = value;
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
                // The three calls run in order: apply the points, then re-read the budget and
                // booking so they reflect the change; any exception skips the remaining calls.
                put = PutPointsRequest.queryForEntries(weakReference.get(), mBooking.getId(), new BigInteger(value));
                mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
                mBooking = GetBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());
            } catch (Exception e) {
                customProgressBar.hide();
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                // success or failure snackbar follows an error already reported here.
                this.cancel(true);

                if(e instanceof HTTPException){
                    try {
                        ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());

                        // An error whose category is index sends the user to MainActivity with the
                        // error text in the error_redirect extra and closes the activity stack;
                        // finish is used instead if finishAffinity throws.
                        if(errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")){
                            Intent intent = new Intent(weakReference.get(), MainActivity.class);
                            intent.putExtra("error_redirect", errorResponse.getError());
                            weakReference.get().startActivity(intent);
                            try{
                                weakReference.get().finishAffinity();
                            }catch (Exception ex2){
                                weakReference.get().finish();
                            }
                        }else{
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    }catch (Exception ex){
                        ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                        Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
                    }
                }else{
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On success, publish the refreshed copies to the singletons, then restart the same
            // activity with its own intent, carrying the success message id as text;
            // overridePendingTransition(0, 0) removes the animation between finish and start.
            if (put) {
                BudgetDataHolder.getInstance().setBudget(mBudget);
                SearchValuesHolder.getInstance().getSearchValues().setBooking(mBooking);
                //atualiza os pontos
                Intent intent = weakReference.get().getIntent();
                intent.putExtra("text", R.string.success_added_benefit);
                customProgressBar.hide();
                weakReference.get().finish();
                weakReference.get().overridePendingTransition(0, 0);
                weakReference.get().startActivity(intent);
            } else {
                customProgressBar.hide();
                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_added_benefit, true);
            }
        }
    }
}
