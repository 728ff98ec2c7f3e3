/*
 * Requests booking policies for a hotel room search and, when the response carries no error,
 * stores it in SearchValuesHolder and opens BookActivity. The search parameters are fixed by the
 * constructor and passed unchanged to PoliciesRequest, with a null final argument. Any other
 * outcome hides the progress bar and shows a non-cancelable alert whose OK button closes the
 * current activities and reopens HotelAvailabilitySearchActivity. The task is not cancelled on
 * failure, so onPostExecute still runs and handles a failed request like an error response.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BookActivity;
import com.valvobex.candeiasandroid.activities.HotelAvailabilitySearchActivity;
import com.valvobex.candeiasandroid.models.Policie;
import com.valvobex.candeiasandroid.net.PoliciesRequest;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class GetPoliciesAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private Integer hotelID;
    private String classID;
    private String startDate;
    private String endDate;
    private Integer guests;
    private Integer childGuests;
    private String token;
    private boolean allRooms;
    private boolean allPrices;
    private String authToken;
    /**
     * Stays null when the request throws, which sends onPostExecute down the alert path.
     */
    private Policie mPolicie;

    private CustomProgressBar customProgressBar;

    public GetPoliciesAsyncTask(WeakReference<Activity> weakReference, Integer hotelID, String classID, String startDate, String endDate, Integer guests, Integer childGuests, String token, boolean allRooms, boolean allPrices, String authToken) {
        this.weakReference = weakReference;
        this.hotelID = hotelID;
        this.classID = classID;
        this.startDate = startDate;
        this.endDate = endDate;
        this.guests = guests;
        this.childGuests = childGuests;
        this.token = token;
        this.allRooms = allRooms;
        this.allPrices = allPrices;
        this.authToken = authToken;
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
            mPolicie = PoliciesRequest.queryForEntries(weakReference.get(), hotelID, classID, startDate, endDate, guests, childGuests, token, allRooms, allPrices, authToken, null);
        } catch (Exception error) {
            customProgressBar.hide();
            // ErrorHandler reports the exception here, and onPostExecute then also shows its alert
            // because mPolicie is still null.
            ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Success needs both a response and a null error field; a response carrying error text
        // takes the else branch.
        if (mPolicie != null && mPolicie.getError() == null) {
            SearchValuesHolder.getInstance().getSearchValues().setPolicie(mPolicie);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);

            weakReference.get().startActivity(new Intent(weakReference.get(), BookActivity.class));
        } else {
            customProgressBar.hide();

            Activity activity = weakReference.get();
            // Starts from the generic application error message; with no activity left there is no
            // text and, below, no dialog.
            String errorCustomer = activity == null ? null : activity.getResources().getString(R.string.application_error_message);
            // Error text from the server replaces the generic message. Example: a failed request
            // leaves mPolicie null, so the generic text stays.
            if (mPolicie != null && mPolicie.getError() != null) {
                errorCustomer = mPolicie.getError();
            }

            // The dialog is shown only on an activity that still exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert)
                        .setMessage(errorCustomer)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // If finishAffinity throws, only the current activity
                                            // is finished; the search screen is started either
                                            // way.
                                            weakReference.get().finishAffinity();
                                        } catch (Exception error) {
                                            weakReference.get().finish();
                                        }
                                        weakReference.get().startActivity(new Intent(weakReference.get(), HotelAvailabilitySearchActivity.class));
                                    }
                                })
                        .show();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        customProgressBar.hide();
    }
}
