/*
 * Lets the user apply part or all of a budget's credit to the current booking. On create, it
 * copies the budget and booking from two singleton holders into static fields. The view setup
 * prefills the amount field with the full credit, and the button parses the entry and starts a
 * background task. That task sends the credit, then refetches the budget and the booking by the
 * same booking id. On success it writes both back to the holders and restarts the host activity
 * with a success message extra; the static fields are shared between the fragment and the static
 * nested task, so the task works on the values the click handler last stored.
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
import com.valvobex.candeiasandroid.net.PutCreditRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.MoneyTextWatcher;
import com.valvobex.candeiasandroid.util.NumberUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

public class CreditsFragment extends Fragment {

  private static final String LOG_TAG = CreditsFragment.class.getName();
  /**
   * Static so the static nested task can read and replace it; after a credit is sent it holds the
   * refetched budget.
   */
  private static Budget mBudget;
  private static Booking mBooking;
  /**
   * Set by the click handler just before the task starts, and read by the task as the amount to
   * send.
   */
  private static BigDecimal creditValue;
  private EditText etValue;
  /**
   * Holds the last started task; null until the first tap on the button.
   */
  private PutCreditAsyncTask mPutTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mBudget = BudgetDataHolder.getInstance().getBudget();
    // The booking stays null when the holder has no search values.
    mBooking = SearchValuesHolder.getInstance().getSearchValues() != null ?
        SearchValuesHolder.getInstance().getSearchValues().getBooking() : null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_credits, container, false);
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    etValue = getView().findViewById(R.id.et_value);
    etValue.addTextChangedListener(new MoneyTextWatcher(etValue, 0.01,
        mBudget.getCredit().getAmount()));
    // Prefills the field with the whole credit; for example, an amount of 7.5 becomes 7.50 after
    // scaling to two places with half-up rounding.
    BigDecimal amount = new BigDecimal(mBudget.getCredit().getAmount())
        .setScale(2, RoundingMode.HALF_UP);
    etValue.setText(String.valueOf(amount));
    Button btnUse = getView().findViewById(R.id.btn_use);
    btnUse.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utility.hideKeyboard(getActivity());
        try {
          creditValue = NumberUtils.parse(etValue.getText().toString());
          // compareTo treats 0 and 0.00 as equal, so any zero entry only shows a snackbar and
          // sends nothing.
          if (creditValue.compareTo(BigDecimal.ZERO) == 0) {
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main),
                R.string.value_greater_than_zero, true);
          } else if (mPutTask == null || mPutTask.getStatus() == AsyncTask.Status.FINISHED) {
            // A new task starts only when no previous one is still pending.
            PutCreditAsyncTask task = new PutCreditAsyncTask(
                new WeakReference<Activity>(getActivity()));
            mPutTask = task;
            task.execute();
          }
        } catch (ParseException ex) {
          ErrorHandler.throwError(getActivity(), ex,
              getActivity().findViewById(R.id.main));
        }
      }
    });

  }

  private static class PutCreditAsyncTask
      extends AsyncTask<Void, Void, Void> {

    /**
     * Stays false unless the credit request returns true; onPostExecute branches on this flag.
     */
    boolean put = false;
    private CustomProgressBar customProgressBar;
    /**
     * Weak so a pending task does not keep the activity alive; get returns null once the activity
     * has been collected.
     */
    private final WeakReference<Activity> weakReference;

    PutCreditAsyncTask(WeakReference<Activity> weakReference) {
      this.weakReference = weakReference;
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
        // The three calls run in order: send the credit, then reload the budget and the booking so
        // the holders get the new balance. An exception in any of them skips the calls after it.
        put = PutCreditRequest
            .queryForEntries(weakReference.get(), mBooking.getId(), creditValue);

        mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(),
            mBooking.getId());

        mBooking = GetBookingRequest.queryForEntries(weakReference.get(),
            mBooking.getId());

      } catch (Exception ex) {
        customProgressBar.hide();
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so neither branch
        // there runs after this error.
        this.cancel(true);
        if (ex instanceof HTTPException) {

          try {
            ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) ex).getData());

            // An error in the index category sends the user back to the main screen, passes the
            // error text as the error_redirect extra and closes the activity stack.
            if (errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")) {
              Intent intent = new Intent(weakReference.get(), MainActivity.class);
              intent.putExtra("error_redirect", errorResponse.getError());
              weakReference.get().startActivity(intent);
              try {
                weakReference.get().finishAffinity();
              } catch (Exception e) {
                // Falls back to finishing only this activity if finishAffinity throws.
                weakReference.get().finish();
              }
            } else {
              ErrorHandler.throwError(weakReference.get(), ex,
                  weakReference.get().findViewById(R.id.main));
            }
          } catch (Exception inner_ex) {
            ErrorHandler.throwError(weakReference.get(), inner_ex,
                weakReference.get().findViewById(R.id.main));
            Log.e(LOG_TAG, String.valueOf(inner_ex.getMessage()), inner_ex);
          }

        } else {
          ErrorHandler.throwError(weakReference.get(), ex,
              weakReference.get().findViewById(R.id.main));
        }

      }
      return null;
    }

    @Override
    protected void onPostExecute(Void param) {
      if (put) {
        // Publishes the refetched budget and booking so other screens read the updated values.
        BudgetDataHolder.getInstance().setBudget(mBudget);
        SearchValuesHolder.getInstance()
            .getSearchValues().setBooking(mBooking);
        Activity activity = weakReference.get();
        if (activity == null) {
          return;
        }
        // Reuses the activity's own intent with the success message id added as the text extra,
        // then finishes and restarts it without a transition animation so the screen reloads with
        // fresh data.
        Intent intent = activity.getIntent();
        intent.putExtra("text",
            R.string.success_added_benefit);
        customProgressBar.hide();
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
      } else {
        // Reached when the credit request returned false without throwing.
        customProgressBar.hide();
        Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main),
            R.string.error_added_benefit, true);
      }
    }

  }

}
