/*
 * Loads a service request, its comments and the request ratings on a background thread while a
 * progress bar is shown, then opens ServiceRequestActivity for that request. The comments and
 * ratings go into shared singleton holders, while the request itself travels as an Intent extra.
 * If any load fails, the exception is kept and the task cancels itself. AsyncTask then calls
 * onCancelled instead of onPostExecute, which hides the bar and reports the error. The activity is
 * held weakly, so the steps that need it are skipped once it is gone.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ServiceRequestActivity;
import com.valvobex.candeiasandroid.models.RequestRating;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.models.ServiceRequestComment;
import com.valvobex.candeiasandroid.net.GetRequestRatingRequest;
import com.valvobex.candeiasandroid.net.GetServiceRequestCommentsRequest;
import com.valvobex.candeiasandroid.net.GetServiceRequestRequest;
import com.valvobex.candeiasandroid.singletons.RequestRatingsDataHolder;
import com.valvobex.candeiasandroid.singletons.ServiceRequestCommentDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetServiceRequestAndCommentsAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Only sent to the next screen as the "force_back" extra when true; the shorter constructor
     * leaves it false.
     */
    private boolean forceBack = false;
    private WeakReference<Activity> weakReference;
    private Integer serviceRequestID;
    private ServiceRequest serviceRequest;
    private List<ServiceRequestComment> comments;
    private List<RequestRating> requestRatings;
    private CustomProgressBar customProgressBar;
    private Exception error;

    public GetServiceRequestAndCommentsAsyncTask(WeakReference<Activity> weakReference, Integer serviceRequestID) {
        this.weakReference = weakReference;
        this.serviceRequestID = serviceRequestID;
    }

    public GetServiceRequestAndCommentsAsyncTask(WeakReference<Activity> weakReference, Integer serviceRequestID, boolean forceBack) {
        this.weakReference = weakReference;
        this.serviceRequestID = serviceRequestID;
        this.forceBack = forceBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built from weakReference.get(), which is null if the activity has already been
        // collected.
        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The three requests run one after another, so the first one that throws stops the
            // rest and leaves their fields null.
            serviceRequest = GetServiceRequestRequest.queryForEntries(weakReference.get(), serviceRequestID);
            comments = GetServiceRequestCommentsRequest.queryForEntries(weakReference.get(), serviceRequestID);
            requestRatings = GetRequestRatingRequest.queryForEntries(weakReference.get());
        } catch (Exception e) {
            error = e;
            // Cancelling makes AsyncTask run onCancelled on the UI thread in place of
            // onPostExecute, so the screen is never opened with partial data.
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        customProgressBar.hide();
        Activity activity = weakReference.get();
        // The error is null when the task was cancelled from outside, so in that case only the bar
        // is hidden.
        if (error != null && activity != null) {
            ErrorHandler.throwError(activity, error, activity.findViewById(R.id.main));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Hides the bar 500 ms later through a Handler, instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 500);

        // The holders are filled before the activity check, so they are updated even when no
        // screen is opened.
        ServiceRequestCommentDataHolder.getInstance().setServiceRequestComments(comments);
        RequestRatingsDataHolder.getInstance().setRequestRatings(requestRatings);

        Activity activity = weakReference.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ServiceRequestActivity.class);
        intent.putExtra("service_request", serviceRequest);
        if (forceBack) {
            intent.putExtra("force_back", forceBack);
        }
        activity.startActivity(intent);
    }
}
