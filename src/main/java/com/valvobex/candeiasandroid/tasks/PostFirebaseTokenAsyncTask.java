/*
 * Registers the device's Firebase messaging token with the server and records in shared
 * preferences whether the server holds it. A null token sets the flag to false, so a later run
 * with a token posts again. A token is posted only while the flag is false; the flag is then set
 * to true and the device subscribes to the "all" topic. Errors are only logged, and since the flag
 * is set after the post, a post that throws leaves it false and the next run retries.
 */
package com.valvobex.candeiasandroid.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostTokenRequest;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;

public class PostFirebaseTokenAsyncTask extends AsyncTask<Void, Void, Void> {

    private final static String LOG_TAG = PostFirebaseTokenAsyncTask.class.getName();

    private WeakReference<Context> weakReference;
    private final String firebaseToken;
    private Integer deviceID;

    public PostFirebaseTokenAsyncTask(WeakReference<Context> weakReference, String firebaseToken, Integer deviceID) {
        this.weakReference = weakReference;
        this.firebaseToken = firebaseToken;
        this.deviceID = deviceID;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (firebaseToken == null) {
                SharedPreferencesUtil.saveStatusTokenServer(weakReference.get(), false);
            } else if (!SharedPreferencesUtil.statusTokenServer(weakReference.get())) {
                PostTokenRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()), this.firebaseToken, this.deviceID);
                SharedPreferencesUtil.saveStatusTokenServer(weakReference.get(), true);
                // Subscription finishes later on its own; the listener logs success only and
                // ignores failure.
                FirebaseMessaging.getInstance().subscribeToTopic("all")
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d(LOG_TAG, "Inscrito no topico [ALL] com sucesso!");
                            }
                        });
            }
        } catch (Exception e) {
            // HTTP errors log their message; other exceptions log their string form.
            if (e instanceof HTTPException) {
                Log.d(LOG_TAG, e.getMessage());
            } else {
                Log.d(LOG_TAG, String.valueOf(e));
            }
        }
        return null;
    }
}
