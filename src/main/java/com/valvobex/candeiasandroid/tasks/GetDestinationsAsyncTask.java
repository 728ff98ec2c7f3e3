/*
 * Loads the destination list and the user's favourite searches in the background and opens
 * CandeiasDestinationsActivity with both. The two queries run one after the other, and an
 * exception in either cancels the task. The screen therefore opens only when both completed
 * without throwing. The progress dialog shown in onPreExecute is hidden one second after the
 * screen is started.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CandeiasDestinationsActivity;
import com.valvobex.candeiasandroid.models.Destination;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.net.GetDestinationsRequest;
import com.valvobex.candeiasandroid.net.GetFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class GetDestinationsAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Activity> weakReference;
    private CustomProgressBar customProgressBar;
    private List<Destination> destinations;
    private List<FavoriteSearch> favoriteSearches;

    public GetDestinationsAsyncTask(WeakReference<Activity> weakReference) {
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
        // Both queries share one try block: if the second throws, the first result is dropped
        // together with the cancelled task.
        try {
            destinations = GetDestinationsRequest.queryForEntries(weakReference.get());
            favoriteSearches = GetFavoriteSearchesRequest.queryForEntries(weakReference.get());
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(this.weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            this.cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Intent intent = new Intent(this.weakReference.get(), CandeiasDestinationsActivity.class);
        intent.putExtra("destinations", (Serializable) destinations);
        intent.putExtra("favoriteSearches", (Serializable) favoriteSearches);
        // Every opening made by this task sets firstAccess to true, and both lists are passed
        // exactly as the requests returned them.
        intent.putExtra("firstAccess",true);
        // A UI-thread Handler hides the dialog about one second after startActivity, keeping it
        // visible during the switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 1000);
        this.weakReference.get().startActivity(intent);
    }
}
