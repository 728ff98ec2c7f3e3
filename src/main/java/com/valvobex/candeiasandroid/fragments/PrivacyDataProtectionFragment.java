/*
 * Shows whether the member shares data with partners and saves a change when the full-screen
 * dialog is confirmed. onActivityCreated reads the member from MyAccountDataHolder, sets the
 * switch from its ativo or inativo value, and shows an extra explanation and alert while sharing
 * is off. Firebase Remote Config supplies the description texts and the link opened by the read
 * button. onConfirmClick builds the request body and starts UpdatePrivacyDataProtectionAsyncTask.
 * The task sends the request, reloads the member, stores it in the holder, asks MyAccountActivity
 * to refresh and then confirms the dialog.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyAccountActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.net.MemberCredentialRequest;
import com.valvobex.candeiasandroid.net.PutPersonPrivacyDataProtectionRequest;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyDataProtectionFragment extends Fragment implements CustomFullScreenDialogContent {

    private static final String LOG_TAG = PrivacyDataProtectionFragment.class.getName();

    private MemberCredential member;
    private Switch zSwitch;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    private TextView tvDescription, tvDescriptionComplement, tvDescriptionAlert;
    private Button btnRead;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_data_protection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tvDescription = getView().findViewById(R.id.tv_description);
        tvDescriptionComplement = getView().findViewById(R.id.tv_description_complement);
        tvDescriptionAlert = getView().findViewById(R.id.tv_message_alert);
        // The scroll view is looked up in the activity rather than in the fragment view, so it
        // belongs to the host layout.
        scrollView = getActivity().findViewById(R.id.sv_privacy);
        btnRead = getView().findViewById(R.id.btn_read);

        member = MyAccountDataHolder.getInstance().getMemberCredential();
        zSwitch = getView().findViewById(R.id.zswitch);
        // Only the exact string ativo checks the switch, and only inativo shows the complement and
        // alert, so any other value leaves the switch off with both texts hidden. The state is set
        // before the listener is attached, so this setChecked does not trigger the listener.
        zSwitch.setChecked(member.getCustomer().getShare_data_partners().equals("ativo"));
        if(member.getCustomer().getShare_data_partners().equals("inativo")){
            tvDescriptionComplement.setVisibility(View.VISIBLE);
            tvDescriptionAlert.setVisibility(View.VISIBLE);

            // scroll to the bottom
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);

        }else{
            tvDescriptionComplement.setVisibility(View.GONE);
            tvDescriptionAlert.setVisibility(View.GONE);
        }

        // The texts and the read button are filled in only when the config fetch completes.
        initializeFirebaseConfig();

        zSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning sharing off shows the complement and alert and scrolls down to them;
                // turning it on hides them again.
                if(isChecked){
                    tvDescriptionComplement.setVisibility(View.GONE);
                    tvDescriptionAlert.setVisibility(View.GONE);
                }else{
                    tvDescriptionComplement.setVisibility(View.VISIBLE);
                    tvDescriptionAlert.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {

    }

    /**
     * Sends the switch state as ativo or inativo, with trigger android and the local IP. Returns
     * true once the task has started, or false if building the JSON fails, in which case nothing
     * is sent. The dialog itself is confirmed later by the task.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("share_data_partners", zSwitch.isChecked() ? "ativo" : "inativo");
            jsonObject.put("trigger", "android");
            jsonObject.put("ip", Utility.getLocalIpAddress());

            (new UpdatePrivacyDataProtectionAsyncTask(new WeakReference<Activity>(getActivity()), controller, member.getCustomer().getId(), jsonObject)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }

    /**
     * Defaults from remote_config_defaults are registered before fetchAndActivate, so getString
     * returns default values even if the fetch fails; the interval works out to 86400 seconds.
     */
    private void initializeFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch the remote config at most once a day
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60 * 24)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is tied to the activity, so it is dropped when the activity stops.
        // updateViews runs after success and after failure alike, using fetched or default values.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(Objects.requireNonNull(getActivity()), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(LOG_TAG, "Config params updated: " + updated);
                } else {
                    Log.w(LOG_TAG, "Não foi possível carregar as informações do Firebase.");
                }

                updateViews();
            }
        });
    }

    private void updateViews() {
        tvDescription.setText(firebaseRemoteConfig.getString("privacy_and_data_protection"));
        tvDescriptionComplement.setText(firebaseRemoteConfig.getString("privacy_and_data_protection_complement"));

        // The URL is read when the button is pressed, so it uses whatever config is active at that
        // moment.
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(firebaseRemoteConfig.getString("privacy_and_data_protection_url")));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Sends the update and then reloads the member credential by the stored user id, so the holder
     * receives the server's copy rather than the local switch state.
     */
    private static class UpdatePrivacyDataProtectionAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Activity> weakReference;
        private final Integer personID;
        private JSONObject jsonObject;
        private CustomProgressBar customProgressBar;
        private MemberCredential updatedMember;
        private final CustomFullScreenDialogController controller;

        public UpdatePrivacyDataProtectionAsyncTask(WeakReference<Activity> weakReference, CustomFullScreenDialogController controller, Integer personID, JSONObject jsonObject) {
            this.weakReference = weakReference;
            this.controller = controller;
            this.personID = personID;
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                PutPersonPrivacyDataProtectionRequest.queryForEntries(weakReference.get(), personID, jsonObject);
                updatedMember = MemberCredentialRequest.queryForEntries(weakReference.get(), Utility.getUserID(weakReference.get()));
            } catch (Exception e) {
                // On failure the error is reported and the confirm button is enabled again on the
                // UI thread, where controller views must be changed. Cancelling keeps
                // onPostExecute from storing a null member and confirming the dialog.
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.setConfirmButtonEnabled(true);
                    }
                });
                this.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MyAccountDataHolder.getInstance().setMemberCredential(updatedMember);
            // The cast requires the host to be MyAccountActivity; updateMember lets it refresh
            // from the new holder value before the dialog is confirmed.
            MyAccountActivity myAccountActivity = ((MyAccountActivity)weakReference.get());
            myAccountActivity.updateMember();
            customProgressBar.hide();
            controller.confirm(null);
        }
    }
}
