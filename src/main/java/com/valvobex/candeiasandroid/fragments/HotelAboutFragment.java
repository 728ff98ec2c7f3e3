/*
 * Fills the hotel detail about screen from the hotel held by the host HotelActivity. The
 * description is shown as HTML, and the hosting observations are shown with their newlines turned
 * into HTML line breaks. For one contract type it also fills and shows a contacts line from three
 * remote-config values. Its views are looked up through the activity, not the fragment's own view,
 * so they must be in the activity's hierarchy by the time onActivityCreated runs.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class HotelAboutFragment extends Fragment implements CustomFullScreenDialogContent {
    private TextView tvContacts, tvObservations, tvAbout;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utility.resizeTransparentStatusBarHack(getContext(), container);
        View view = inflater.inflate(R.layout.fragment_hotel_about, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a HotelActivity; any other activity makes this cast throw
        // ClassCastException.
        Hotel hotel = ((HotelActivity) getActivity()).getHotel();
                tvAbout = getActivity().findViewById(R.id.tv_about_hotel);
                Utility.displayHTMLTextView(tvAbout, hotel.getDescription());

                tvObservations = getActivity().findViewById(R.id.tv_observations);
                // When the hosting data or its observations are null, the observations view keeps
                // whatever text its layout gives it.
                if (hotel.getHosting() != null && hotel.getHosting().getObservations() != null) {
                    // The regex matches newline characters, so for example "A\nB" becomes
                    // "A<br/>B" and the break survives HTML rendering.
                    String observationsFixed = hotel.getHosting().getObservations().replaceAll("\\n", "<br/>");
                    Utility.displayHTMLTextView(tvObservations, observationsFixed);
                }

                // The constant is the receiver of equals, but the null checks on contract and type
                // still guard the getters before it.
                if (hotel.getContract() != null && hotel.getContract().getType() != null
                        && ("cangooroo").equals(hotel.getContract().getType())) {
                    firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(86400) // fetch at most once a day
                            .build();

                    // Both setters are asynchronous and nothing here waits on them before the
                    // getString calls below.
                    firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                    firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                    tvContacts = getActivity().findViewById(R.id.tv_contacts);
                    // The contacts format string takes three arguments, filled in this order:
                    // capitals phone, 0800 phone, then WhatsApp number.
                    tvContacts.setText(String.format(getResources().getString(R.string.contacts),
                            firebaseRemoteConfig.getString("phone_capitals"),
                            firebaseRemoteConfig.getString("phone_0800"),
                            firebaseRemoteConfig.getString("whatsapp_number")));
                    // The contacts view becomes visible only in this branch; for other contract
                    // types it keeps its layout visibility.
                    tvContacts.setVisibility(View.VISIBLE);
                }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        // not implemented.
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

}
