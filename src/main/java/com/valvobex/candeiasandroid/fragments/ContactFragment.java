/*
 * Shows contact information taken from Firebase Remote Config inside a full-screen dialog. Once
 * the host activity is created, loadInfos configures Remote Config with a fetch interval and
 * in-app defaults, then has Utility.displayContactInfos fill the activity's views from it. The
 * dialog callbacks do no work beyond returning fixed results.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ContactFragment extends Fragment implements CustomFullScreenDialogContent {

    public ContactFragment() {
    }

    private CustomFullScreenDialogController dialogController;
    private FirebaseRemoteConfig firebaseRemoteConfig;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInfos();
    }

    public void loadInfos(){
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 86400 seconds is 24 hours, the minimum gap allowed between fetches from the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(86400).build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from this XML resource provide values to read when nothing has been fetched.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Both setters above are asynchronous and are not awaited before this call.
        Utility.displayContactInfos(getActivity(), firebaseRemoteConfig);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController customFullScreenDialogController) {
        dialogController = customFullScreenDialogController;
    }

    /**
     * Confirm does no work and always returns true. Discard always returns false, the same result
     * ContactDataFragment gives outside a registration update.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        return true;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }

}
