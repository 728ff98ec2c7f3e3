/*
 * Fetches the membership awaiting online confirmation for the logged-in user, identified by the
 * stored user ID and token, and, if one exists, that user's member credential. When a membership
 * was found, onPostExecute opens the first confirmation step with both objects as extras and then
 * closes the current task's activities. No progress bar is shown, and failures are only logged
 * before the task is cancelled.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.activities.MembershipOnlineConfirmationFirstStepActivity;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetMembershipOnlineConfirmationRequest;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class GetMembershipOnlineConfirmationRequestAsyncTask extends AsyncTask<Void, Void, Void> {

    private final static String LOG_TAG = GetMembershipOnlineConfirmationRequestAsyncTask.class.getName();

    private WeakReference<Activity> weakReference;
    private Membership membership;
    private MemberCredential member;

    public GetMembershipOnlineConfirmationRequestAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            membership = GetMembershipOnlineConfirmationRequest.queryForEntries(
                    Utility.getUserID(weakReference.get()),
                    Utility.getUserToken(weakReference.get()));

            if (membership != null) {
                // Skipped when no membership is pending, which leaves member null; the credential
                // is only needed by the confirmation screen.
                member = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
            }

        } catch (Exception error) {
            // String.valueOf keeps a null message from making Log.e throw.
            Log.e(LOG_TAG, String.valueOf(error.getMessage()));
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A null membership means nothing is pending, so the user stays on the current screen.
        if (membership != null) {
            Intent intent = new Intent(weakReference.get(), MembershipOnlineConfirmationFirstStepActivity.class);
            intent.putExtra("membership_online_confirmation", membership);
            intent.putExtra("member_online_confirmation", member);

            weakReference.get().startActivity(intent);

            try {
                // If finishAffinity throws, only the current activity is finished.
                weakReference.get().finishAffinity();
            } catch (Exception error) {
                weakReference.get().finish();
            }
        }
    }
}
