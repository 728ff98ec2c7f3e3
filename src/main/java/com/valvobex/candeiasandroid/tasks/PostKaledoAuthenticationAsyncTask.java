/*
 * Posts an authentication request on a background thread while a progress bar is shown, then opens
 * KaledoActivity with the returned KaledoAuthentication as the "kaledo" extra. onPreExecute
 * creates and shows the bar, doInBackground fills the kaledoAuthentication field, and
 * onPostExecute hides the bar and starts the next screen. On failure the error is reported against
 * the activity's main view and the task is cancelled, so AsyncTask skips onPostExecute and no
 * navigation happens.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.KaledoActivity;
import com.valvobex.candeiasandroid.models.KaledoAuthentication;
import com.valvobex.candeiasandroid.net.PostKaledoAuthentication;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class PostKaledoAuthenticationAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Weak, so a running task does not keep the activity from being collected; each callback reads
     * it again with get().
     */
    private final WeakReference<Activity> weakReference;
    private String url;
    private KaledoAuthentication kaledoAuthentication;
    private CustomProgressBar customProgressBar;

    public PostKaledoAuthenticationAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(null, weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Written on the worker thread and read in onPostExecute, which AsyncTask runs on the
            // UI thread only after this method returns.
            kaledoAuthentication = PostKaledoAuthentication.queryForEntries(weakReference.get());
        } catch (Exception e) {
            customProgressBar.hide();
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        customProgressBar.hide();

        Intent intent = new Intent(weakReference.get(), KaledoActivity.class);
        intent.putExtra("kaledo", kaledoAuthentication);
        weakReference.get().startActivity(intent);
    }
}
