/*
 * Sends one member data update for a person in the background, reloads the member credential, then
 * refreshes MyAccountActivity and closes the dialog through its controller. The progress bar is
 * created and shown in onPreExecute and hidden in onPostExecute or on failure; a failure also
 * cancels the task, so onPostExecute is skipped. When the update belongs to a registration update
 * that still has steps left, the activity moves on to the address step. Otherwise the registration
 * flag is cleared and a Remote Config value sets the next registration-update date in shared
 * preferences.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyAccountActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.net.PutPersonUpdateDataRequest;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class PutPersonUpdateDataAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = PutPersonUpdateDataAsyncTask.class.getName();
    /**
     * Static so the completion listener can read the instance obtained in onPostExecute; it is
     * reassigned each time that branch runs.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;
    private final WeakReference<Activity> weakReference;
    private final Integer personID;
    private final String payload;
    private final String type;
    /**
     * Confirmed with null once the member data is refreshed, which lets the calling dialog close.
     */
    private final CustomFullScreenDialogController controller;
    private MemberCredential member;
    private CustomProgressBar customProgressBar;
    /**
     * registrationUpdate marks this call as part of the registration-update flow; allDataUpdated
     * tells whether that flow has no further step.
     */
    private boolean registrationUpdate, allDataUpdated;

    public PutPersonUpdateDataAsyncTask(WeakReference<Activity> weakReference, Integer personID, String payload,
                                        String type, CustomFullScreenDialogController controller,
                                        boolean registrationUpdate, boolean allDataUpdated) {
        this.weakReference = weakReference;
        this.personID = personID;
        this.payload = payload;
        this.type = type;
        this.controller = controller;
        this.registrationUpdate = registrationUpdate;
        this.allDataUpdated = allDataUpdated;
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
            // The update is sent before the credential is read, so the reloaded member already
            // reflects the change. Both calls pass the user ID read by Utility.getUserID.
            PutPersonUpdateDataRequest.queryForEntries(weakReference.get(), personID, Utility.getUserID(weakReference.get()), type, payload);

            member = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
        } catch (Exception e) {
            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        customProgressBar.hide();
        // Alteração de dados do membro aqui
        MyAccountDataHolder.getInstance().setMemberCredential(member);
        ((MyAccountActivity) weakReference.get()).updateMember();
        // The activity is cast to MyAccountActivity here and below, so this task can only be run
        // from that screen without a ClassCastException.
        controller.confirm(null);

        // Only a registration update with data still missing continues to the address step; a
        // plain edit, or the last step, ends the flow.
        if (registrationUpdate && !allDataUpdated) {
            ((MyAccountActivity) weakReference.get()).callUpdateAddress();
        } else {
            ((MyAccountActivity) weakReference.get()).setRegistrationUpdate(false);
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // 86400 seconds is one day, so fetchAndActivate reuses values fetched within the last
            // 24 hours instead of contacting the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(86400)
                    .build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The in-app defaults from remote_config_defaults apply whenever no fetched value has
            // been activated.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(weakReference.get(), new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // The date below is written whether or not the fetch succeeded, using
                            // cached or default values when it failed.
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Log.d(LOG_TAG, "Config params updated: " + updated);
                            } else {
                                Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                            }

                            // registration_update must hold a whole number of days; a non-numeric
                            // value makes parseInt throw NumberFormatException.
                            int days = Integer.parseInt(firebaseRemoteConfig.getString("registration_update"));

                            SharedPreferences.Editor preferences = weakReference.get().getSharedPreferences("registration_update", Context.MODE_PRIVATE).edit();
                            Calendar calendar = Calendar.getInstance();
                            // With a value of 30, the stored date is 30 days after today,
                            // formatted as dd/MM/yyyy under the key "date".
                            calendar.add(Calendar.DATE, days);
                            preferences.putString("date", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                            // commit writes synchronously and returns whether it succeeded.
                            preferences.commit();
                        }
                    });
        }
    }
}
