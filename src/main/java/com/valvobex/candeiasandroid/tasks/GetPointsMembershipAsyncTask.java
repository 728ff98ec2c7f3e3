/*
 * Fetches the membership points balance and opens PointsActivity with it under the balance extra.
 * The progress bar appears in onPreExecute; on failure the task is cancelled, the error goes to
 * ErrorHandler and the bar is hidden, otherwise the bar is hidden one second after the points
 * screen is requested.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.PointsActivity;
import com.valvobex.candeiasandroid.models.MembershipPoints;
import com.valvobex.candeiasandroid.net.GetMembershipPointsRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class GetPointsMembershipAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private MembershipPoints membershipPoints;

    private CustomProgressBar customProgressBar;

    public GetPointsMembershipAsyncTask(WeakReference<Activity> weakReference) {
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
            membershipPoints = GetMembershipPointsRequest.queryForEntries(weakReference.get());
        } catch (Exception error) {
            // Cancelling keeps onPostExecute from running, so no points screen opens after a
            // failed request.
            cancel(true);
            ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Intent intent = new Intent(weakReference.get(), PointsActivity.class);
        intent.putExtra("balance", membershipPoints);

        // The bar is removed one second after the points screen is started below, not before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 1000);

        weakReference.get().startActivity(intent);
    }
}
