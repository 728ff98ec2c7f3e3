/*
 * Lets the user pick one free daily from the shared budget and send it for the current booking.
 * onCreate copies the budget and booking from the singletons into static fields. onActivityCreated
 * inflates one row per free daily into a LinearLayout and keeps their radio buttons in a list that
 * is toggled by hand to allow a single choice. The choose button starts a background task that
 * sends the chosen code and reloads the budget and booking into those same static fields. On
 * success the task stores them back in the singletons and restarts the host activity with a
 * success message.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.FreeDaily;
import com.valvobex.candeiasandroid.net.GetBookingBudgetRequest;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PutInvitationDailyFreeRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show the list of {@link com.valvobex.candeiasandroid.models.FreeDaily}, which will be all loaded
 * into a {@link LinearLayout}.
 */
public class FreeDailyListFragment extends Fragment implements CustomFullScreenDialogContent {

    /**
     * Both fields are static and shared with the nested task, which replaces them after the
     * request. The task reads the booking id from here, so a booking must be present before the
     * button is used.
     */
    private static Booking mBooking;
    private static Budget mBudget;

    /**
     * Holds every row's radio button in display order. Both the single-choice handling and the
     * selection lookups scan this list.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * The last task started. It is kept so that further taps are ignored while it is pending or
     * running.
     */
    private PutInvitationFreeDailyAsyncTask mPutTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBudget = BudgetDataHolder.getInstance().getBudget();

        // When there are no search values, the booking keeps whatever value an earlier instance
        // left in the static field.
        if (SearchValuesHolder.getInstance().getSearchValues() != null) {
            mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_daily_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            TextView tvMessage = getView().findViewById(R.id.tv_message);
            Utility.displayHTMLTextView(tvMessage, mBudget.getFree_daily_message());

            LinearLayout linearLayout = getView().findViewById(R.id.ll_free_daily_list);

            Button btnChooseBenefit = getView().findViewById(R.id.btn_choose_benefit);
            btnChooseBenefit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent only when a button is checked.
                    if (!isAtLeastOneCheckBoxChecked() && getActivity() != null) {
                        Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.choose_a_benefit, true);
                        return;
                    }

                    // Only a weak reference to the activity goes to the task so a finished
                    // activity is not kept alive by the request.
                    // A new task starts only when no previous one is still pending.
                    if (mPutTask != null && mPutTask.getStatus() != AsyncTask.Status.FINISHED) return;
                    mPutTask = new PutInvitationFreeDailyAsyncTask(new WeakReference<>(getActivity()), getSelectedDailyCode());
                    mPutTask.execute();
                }
            });

            // Each row is inflated on its own, so the buttons do not share a RadioGroup. Mutual
            // exclusion comes from the click listener set below.
            for (FreeDaily freeDaily : mBudget.getFree_daily().getFree_daily()) {
                View view = getLayoutInflater().inflate(R.layout.item_free_daily, null);

                final RadioButton rbButton = view.findViewById(R.id.rb_button);
                // The tag carries the free-daily code, which getSelectedDailyCode later hands to
                // the task.
                rbButton.setTag(freeDaily.getCode());
                rbButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Unchecks every button and then checks this one, so after any click at
                        // most one button is checked.
                        for (RadioButton rb : radioButtons) {
                            rb.setChecked(false);
                        }

                        rbButton.setChecked(true);
                    }
                });

                radioButtons.add(rbButton);

                TextView tvValidUntil = view.findViewById(R.id.tv_valid_until);
                // The valid-until date is shown as day/month/year inside the valid_until template.
                tvValidUntil.setText(String.format(getResources().getString(R.string.valid_until), DateUtils.formatDate(freeDaily.getValid_until(), "dd/MM/yyyy")));

                TextView tvGuests = view.findViewById(R.id.tv_guests);
                // The guest count both selects the plural form and fills the format argument, and
                // the resulting text is lower-cased.
                tvGuests.setText(getResources().getQuantityString(R.plurals.guests_number_messages,
                        freeDaily.getGuests(), StringUtils.formatDisplayNumber(freeDaily.getGuests())).toLowerCase());
                Utility.changeTextviewDrawableColor(getContext(), R.drawable.ic_person, R.color.primaryDark, tvGuests);

                TextView tvDaily = view.findViewById(R.id.tv_daily);
                Utility.changeTextviewDrawableColor(getContext(), R.drawable.ic_suitcase, R.color.primaryDark, tvDaily);
                tvDaily.setText(getResources().getQuantityString(R.plurals.daily_plurals, freeDaily.getDaily(), StringUtils.formatDisplayNumber(freeDaily.getDaily())));

                TextView tvClassName = view.findViewById(R.id.tv_class_name);
                Utility.changeTextviewDrawableColor(getContext(), R.drawable.ic_building, R.color.primaryDark, tvClassName);
                tvClassName.setText(freeDaily.getClass_name());

                // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it suits this
                // parent. setMargins takes raw pixels, not dp.
                LinearLayout.LayoutParams lparams = new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(16, 26, 16, 22);
                view.setLayoutParams(lparams);

                linearLayout.addView(view);
            }

            // When there is exactly one option it is preselected, so the user can confirm without
            // tapping it.
            if (radioButtons.size() == 1) {
                radioButtons.get(0).setChecked(true);
                radioButtons.get(0).callOnClick();
            }
        }
    }

    /**
     * Returns true as soon as any button in the list is checked. An empty list gives false.
     */
    private boolean isAtLeastOneCheckBoxChecked() {
        for (RadioButton radioButton : radioButtons)
            if (radioButton.isChecked())
                return true;

        return false;
    }

    /**
     * Returns the code tag of the first checked button, or null when none is checked.
     */
    private String getSelectedDailyCode() {
        for (RadioButton radioButton : radioButtons)
            if (radioButton.isChecked())
                return radioButton.getTag().toString();

        return null;
    }



    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {}

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    /**
     * A static nested class, so it holds no reference to the fragment. It reaches the activity
     * only through the weak reference and the fragment's data only through the static fields.
     */
    private static class PutInvitationFreeDailyAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private String freeDailyCode;
        /**
         * Set only by the first request. It stays false if that request throws, which leads
         * onPostExecute to its error branch.
         */
        boolean put = false;
        private CustomProgressBar customProgressBar;

        PutInvitationFreeDailyAsyncTask(WeakReference<Activity> weakReference, String freeDailyCode) {
            this.weakReference = weakReference;
            this.freeDailyCode = freeDailyCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar is created and shown on the UI thread before the requests start.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Three calls run in order: send the chosen code, then reload the budget and the
                // booking so the stored copies include the new benefit. All three use the id of
                // the booking held before this task replaced it.
                put = PutInvitationDailyFreeRequest.queryForEntries(weakReference.get(), mBooking.getId(), freeDailyCode);
                mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
                mBooking = GetBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());
            } catch (Exception e) {
                customProgressBar.hide();
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                // neither branch there runs for this failure.
                this.cancel(true);

                if (e instanceof HTTPException) {
                    try {
                        // An HTTP error body is parsed as an ErrorResponse. Category "index" sends
                        // the user to MainActivity with the error text under "error_redirect" and
                        // closes the current screens. Any other category goes to ErrorHandler, and
                        // a body that fails to parse is reported with that parse exception
                        // instead.
                        ErrorResponse errorResponse = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                        if (errorResponse.getCategory() != null && errorResponse.getCategory().equals("index")) {
                            Intent intent = new Intent(weakReference.get(), MainActivity.class);
                            intent.putExtra("error_redirect", errorResponse.getError());
                            weakReference.get().startActivity(intent);

                            try {
                                // finishAffinity also closes the activities below this one in the
                                // task. If it throws, only the current activity is finished.
                                weakReference.get().finishAffinity();
                            } catch (Exception e2) {
                                weakReference.get().finish();
                            }
                        } else {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                        }
                    } catch (Exception e2) {
                        ErrorHandler.throwError(weakReference.get(), e2, weakReference.get().findViewById(R.id.main));
                    }
                } else {
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On success, the reloaded budget and booking are published to the singletons before
            // the screen is rebuilt.
            if (put) {
                BudgetDataHolder.getInstance().setBudget(mBudget);
                SearchValuesHolder.getInstance().getSearchValues().setBooking(mBooking);

                Activity activity = weakReference.get();
                if (activity == null) return;
                // The activity is restarted with its own intent plus a "text" extra holding the
                // success message's resource id. overridePendingTransition(0, 0) suppresses the
                // close and open animations.
                Intent intent = activity.getIntent();
                intent.putExtra("text", R.string.success_added_benefit);
                customProgressBar.hide();
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);

            } else {
                // When the request returned false, the progress bar is hidden and a snackbar
                // reports that the benefit was not added.
                customProgressBar.hide();
                Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_added_benefit, true);
            }
        }
    }
}
