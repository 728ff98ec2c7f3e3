/*
 * Sends a confirmed-online request for one membership ID in the background and, when the server
 * answers true, opens MainActivity and clears the current task. The boolean result is carried in
 * the response field from doInBackground to onPostExecute. A failure is only logged, and the task
 * is cancelled so onPostExecute does not run and the user stays where they are.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.net.PostMembershipConfirmedOnlineRequest;

import java.lang.ref.WeakReference;

public class PostMembershipConfirmedOnlineRequestAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = PostMembershipConfirmedOnlineRequestAsyncTask.class.getName();

    private WeakReference<Activity> weakReference;
    private boolean response;
    private Integer membershipID;

    public PostMembershipConfirmedOnlineRequestAsyncTask(WeakReference<Activity> weakReference, Integer membershipID) {
        this.weakReference = weakReference;
        this.membershipID = membershipID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            response = PostMembershipConfirmedOnlineRequest.queryForEntries(weakReference.get(), membershipID);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // response defaults to false, so a false reply also leaves the user on the current screen.
        if (response) {
            Intent intent = new Intent(weakReference.get(), MainActivity.class);
            weakReference.get().startActivity(intent);
            // finishAffinity closes this activity and those below it with the same affinity, so
            // Back from MainActivity does not return here; if it throws, only the current activity
            // is finished.
            try {
                weakReference.get().finishAffinity();
            } catch (Exception ignored) {
                weakReference.get().finish();
            }
        }
    }
}
