/*
 * Loads FAQ entries and service requests in the background, stores them in their singleton data
 * holders, and then opens FaqActivity. A progress bar is shown in onPreExecute and hidden half a
 * second after onPostExecute. On failure, the task cancels itself, reports the error through
 * ErrorHandler with the Activity's main view, and hides the bar. The Activity is held through a
 * weak reference, and onPostExecute returns without navigating once it is gone.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FaqActivity;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.net.FaqRequest;
import com.valvobex.candeiasandroid.net.GetServicesRequestsRequest;
import com.valvobex.candeiasandroid.singletons.FaqsDataHolder;
import com.valvobex.candeiasandroid.singletons.ServicesRequestsDataHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetFaqAndServiceRequestsAsyncTask extends AsyncTask<Void, Void, Void> {
    private List<Faq> faqs;
    private List<ServiceRequest> serviceRequests;
    private CustomProgressBar customProgressBar;
    private final WeakReference<Activity> weakReference;
    /**
     * When true, the activity transition is overridden with the slide-left animations after the
     * new screen starts.
     */
    private boolean forceBack;
    /**
     * Passed to FaqActivity as the "change_tab" extra, but only when true.
     */
    private boolean changeTab = false;

    public GetFaqAndServiceRequestsAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    public GetFaqAndServiceRequestsAsyncTask(WeakReference<Activity> weakReference, boolean forceBack, boolean changeTab) {
        this.weakReference = weakReference;
        this.forceBack = forceBack;
        this.changeTab = changeTab;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(null, this.weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            // The two requests run in order on the background thread, so if the first one throws,
            // the second is never attempted.
            faqs = FaqRequest.queryForEntries(true, "associado");
            serviceRequests = GetServicesRequestsRequest.queryForEntries(this.weakReference.get());
        } catch (Exception e) {
            // cancel(true) makes AsyncTask skip onPostExecute. The data holders therefore keep
            // their previous contents and no screen opens.
            cancel(true);
            ErrorHandler.throwError(this.weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void param) {
        super.onPostExecute(param);

        // onPostExecute runs on the main thread, so this Handler binds to the main looper and the
        // delayed hide runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 500);

        // The holders are updated before the Activity check, so the data is stored even when the
        // Activity is already gone.
        ServicesRequestsDataHolder.getInstance().setServiceRequests(serviceRequests);
        FaqsDataHolder.getInstance().setFaqs(faqs);

        final Activity activity = this.weakReference.get();
        if (activity == null) {
            return;
        }

        Intent faqActivityIntent = new Intent(activity, FaqActivity.class);
        if (changeTab) {
            faqActivityIntent.putExtra("change_tab", changeTab);
        }
        activity.startActivity(faqActivityIntent);

        if (forceBack) {
            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
    }
}
