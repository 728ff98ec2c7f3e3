/*
 * Refetches the user's favourite searches and hands them to the CandeiasDestinationsActivity that
 * started the task, refreshing its list in place instead of opening a new screen. The progress
 * dialog wraps the query and is hidden one second after the list update.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CandeiasDestinationsActivity;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.net.GetFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetFavoriteSearchesAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Activity> weakReference;
    private CustomProgressBar customProgressBar;
    private List<FavoriteSearch> favoriteSearches;

    public GetFavoriteSearchesAsyncTask(WeakReference<Activity> weakReference) {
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
            favoriteSearches = GetFavoriteSearchesRequest.queryForEntries(weakReference.get());
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(this.weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            // An error cancels the task, so updateList is never called after a failed query.
            this.cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The caller must be a CandeiasDestinationsActivity: the result is delivered by casting
        // the referenced activity to that class and calling updateList.
        super.onPostExecute(aVoid);
        ((CandeiasDestinationsActivity)this.weakReference.get()).updateList(favoriteSearches);
        // The dialog stays up for one more second after the list is updated, then a UI-thread
        // Handler hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 1000);
    }
}
