/*
 * Fetches the user's consumption records in the background and opens ConsumptionActivity with them
 * as a serializable extra. AsyncTask shows the progress dialog first and runs the query. It
 * reaches onPostExecute only when the query did not throw, since the catch cancels the task.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ConsumptionActivity;
import com.valvobex.candeiasandroid.models.Consumption;
import com.valvobex.candeiasandroid.net.GetConsumptionRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetConsumptionAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private CustomProgressBar customProgressBar;
    private List<Consumption> consumptions = new ArrayList<>();

    public GetConsumptionAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(null, this.weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            consumptions = GetConsumptionRequest.queryForEntries(this.weakReference.get(), Utility.getUserID(this.weakReference.get()));
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(this.weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            // Cancelling makes AsyncTask skip onPostExecute, so ConsumptionActivity is not opened
            // after an error.
            this.cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Here the dialog is hidden at once, not after a delay as in the other tasks.
        customProgressBar.hide();
        Intent intent = new Intent(this.weakReference.get(), ConsumptionActivity.class);
        // The list travels inside the Intent under "consumptions", so the cast requires the list
        // returned by the request to implement Serializable.
        intent.putExtra("consumptions",(Serializable) consumptions);
        this.weakReference.get().startActivity(intent);
    }
}
