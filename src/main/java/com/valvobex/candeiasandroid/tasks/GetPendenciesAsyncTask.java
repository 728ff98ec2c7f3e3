/*
 * Fetches the user's pendencies and opens PendenciesActivity with them, plus an optional info
 * message. A progress bar shows in onPreExecute and is hidden on failure or just before the screen
 * opens, and a second hide is posted to run one second later.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.PendenciesActivity;
import com.valvobex.candeiasandroid.models.Pendency;
import com.valvobex.candeiasandroid.net.GetPendenciesRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class GetPendenciesAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Activity> weakReference;
    private List<Pendency> pendencies;
    private String infoMessage;

    private CustomProgressBar customProgressBar;

    public GetPendenciesAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    public GetPendenciesAsyncTask(WeakReference<Activity> weakReference, String infoMessage) {
        this.weakReference = weakReference;
        this.infoMessage = infoMessage;
    }

    @Override
    protected void onPreExecute() {
        // AsyncTask's own onPreExecute does nothing, so showing the progress bar before the
        // superclass call changes nothing.
        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            pendencies = GetPendenciesRequest.queryForEntries(weakReference.get());
        } catch (Exception error) {
            // Cancelling keeps onPostExecute from running, so the pendencies screen never opens
            // with a null list after a failure.
            cancel(true);
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(), error, weakReference.get().findViewById(R.id.main));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Hides the progress bar again one second later; the immediate hide below already
        // dismisses it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgressBar.hide();
            }
        }, 1000);

        customProgressBar.hide();
        Intent intent = new Intent(weakReference.get(), PendenciesActivity.class);
        // The cast requires the returned list to be Serializable.
        intent.putExtra("pendencies", (Serializable) pendencies);

        // A null or empty message adds no extra.
        if (infoMessage != null && !infoMessage.isEmpty()) {
            intent.putExtra("infoMessage", infoMessage);
        }

        weakReference.get().startActivity(intent);
    }
}
