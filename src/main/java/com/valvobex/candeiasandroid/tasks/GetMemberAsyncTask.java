/*
 * Fetches the signed-in user's member credential in the background, stores it in
 * MyAccountDataHolder and opens MyAccountActivity. An optional fragment name given to the second
 * constructor is passed on as the action_fragment extra. When the request throws, the task is
 * cancelled and onPostExecute is skipped; when it returns null, onPostExecute does nothing.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyAccountActivity;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class GetMemberAsyncTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> weakReference;
    private CustomProgressBar customProgressBar;
    private MemberCredential member;
    /**
     * Defaults to an empty string, which, like null, means no action_fragment extra is added.
     */
    private String actionFragment = "";

    public GetMemberAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    public GetMemberAsyncTask(WeakReference<Activity> weakReference, String actionFragment){
        this.weakReference = weakReference;
        this.actionFragment = actionFragment;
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
            member = MemberCredentialRequest.queryForEntries(this.weakReference.get(), Utility.getUserID(this.weakReference.get()));
        } catch (Exception e) {
            // cancel makes AsyncTask call onCancelled instead of onPostExecute, so nothing is
            // stored and no screen opens.
            this.cancel(true);
            ErrorHandler.throwError(weakReference.get(),e, weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(member != null) {
            Intent intent = new Intent(this.weakReference.get(), MyAccountActivity.class);
            // The credential is put in the singleton before the activity starts, so it is already
            // set when the new screen is launched.
            MyAccountDataHolder.getInstance().setMemberCredential(member);
            // A UI-thread Handler hides the dialog one second later, while MyAccountActivity is
            // starting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000);
            if(actionFragment != null && !actionFragment.isEmpty())
                intent.putExtra("action_fragment",actionFragment);
            this.weakReference.get().startActivity(intent);
        }
    }
}
