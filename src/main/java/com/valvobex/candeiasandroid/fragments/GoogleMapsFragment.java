/*
 * Shows the hotel's location on a Google map inside a full-screen dialog, with the address, phone
 * number and actions to copy, navigate to and share the address. onActivityCreated takes the
 * address from whichever host activity opened the dialog, hides that activity's custom bar,
 * requests the map asynchronously and wires the action views. onMapReady then places a marker from
 * the stored coordinates, falling back to geocoding the full address text. The controller passed
 * to onDialogCreated is kept in a static field and used to close the dialog when no location can
 * be found.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.CheckinVoucherActivity;
import com.valvobex.candeiasandroid.activities.HotelActivity;
import com.valvobex.candeiasandroid.activities.VoucherActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.HotelAddress;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This {@link Fragment} is used to display Google Maps to the {@link com.valvobex.candeiasandroid.models.Hotel}
 * location using the coordinates from {@link HotelAddress}.
 */
public class GoogleMapsFragment extends Fragment implements CustomFullScreenDialogContent, OnMapReadyCallback {


    private static final String LOG_TAG = GoogleMapsFragment.class.getName();

    /**
     * The field is static, so it holds the controller from the most recent dialog.
     * displayAlertError needs it to be set before the user taps the alert's button.
     */
    private static CustomFullScreenDialogController dialogController;

    private HotelAddress hotelAddress;
    private String hotelName;

    public GoogleMapsFragment() { super(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utility.resizeTransparentStatusBarHack(getContext(), container);
        return inflater.inflate(R.layout.fragment_google_maps, container, false);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        GoogleMapsFragment.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onMapReady is delivered later on the main thread, after this method has finished
        // assigning hotelAddress below.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The hotel name is used only in the navigation query.
        if (getArguments() != null && getArguments().getSerializable("hotel_name") != null) {
            hotelName = (String) getArguments().getSerializable("hotel_name");
        }

        // Three host activities are handled, each supplying the address in its own way. Any other
        // host leaves hotelAddress null.
        if (getActivity() instanceof HotelActivity) {
            ((HotelActivity) getActivity()).hideCustomBar();
            hotelAddress = ((HotelActivity) getActivity()).getHotel().getAddress();
        }

        if (getActivity() instanceof CheckinVoucherActivity) {
            hotelAddress = ((CheckinVoucherActivity) getActivity()).getBookingHotelAddress();
            ((CheckinVoucherActivity) getActivity()).hideCustomBar();
        }

        if (getActivity() instanceof VoucherActivity) {
            hotelAddress = ((VoucherActivity) getActivity()).getBookingHotelAddress();
            ((VoucherActivity) getActivity()).hideCustomBar();
        }

        // These detail views are looked up through the activity rather than through this
        // fragment's own view.
        TextView tvAddress = getActivity().findViewById(R.id.tv_address);
        // A hotel without an address leaves the address text as it is.
        if (hotelAddress != null && hotelAddress.getFullHotelAddress() != null) {
            Utility.displayHTMLTextView(tvAddress, hotelAddress.getFullHotelAddressDisplayBreakLine());
        }

        TextView tvCopyAddress = getActivity().findViewById(R.id.tv_copy_address);
        // A final copy for the listeners. With a null address each action throws, and the catch
        // shows the invalid-address snackbar.
        final HotelAddress finalHotelAddress = hotelAddress;
        tvCopyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                            getActivity().CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("copy", finalHotelAddress.getFullHotelAddressToCopyDisplay());
                    clipboard.setPrimaryClip(clip);
                    Utility.showInfoSnackbar(getActivity().findViewById(R.id.mainFrag), R.string.successfully_address_copied, true);
                } catch (Exception e) {
                    Utility.showInfoSnackbar(getActivity().findViewById(R.id.mainFrag), R.string.invalid_address_feedback, true);
                }
            }
        });

        // When a prefix exists, the contact number is formatted through ddd_mobile with the prefix
        // and the number. Otherwise the number is used alone.
        String contactNumber = "";
        TextView tvPhone = getActivity().findViewById(R.id.tv_phone);
        if (hotelAddress != null && hotelAddress.getContact_number() != null) {
            if (hotelAddress.getContact_number_prefix() != null) {
                contactNumber = String.format(getResources().getString(R.string.ddd_mobile), hotelAddress.getContact_number_prefix(), hotelAddress.getContact_number());
            } else {
                contactNumber = hotelAddress.getContact_number();
            }
        } else {
            tvPhone.setText(R.string.not_informed);
        }

        // The number is inserted into the call_to_hotel template and rendered as HTML.
        String fullMessage = String.format(getResources().getString(R.string.call_to_hotel), contactNumber);
        Utility.displayHTMLTextView(tvPhone, fullMessage);

        TextView tvHowToGetDestination = getActivity().findViewById(R.id.tv_how_to_get_destination);
        tvHowToGetDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a geo URI from the latitude and longitude, with a q query made of the
                    // hotel name and the copyable address, and lets the user choose which app
                    // handles it.
                    String geoUri = String.format(new Locale("pt", "BR"), "geo:" + finalHotelAddress.getLatitude() + "," + finalHotelAddress.getLongitude() + "?q=" + hotelName + ", " + finalHotelAddress.getFullHotelAddressToCopyDisplay());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.choose_app));
                    startActivity(chooser);
                } catch (Exception e) {
                    Utility.showInfoSnackbar(getActivity().findViewById(R.id.mainFrag), R.string.invalid_address_feedback, true);
                }
            }
        });

        TextView tvShare = getActivity().findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shares the address as plain text, with the address string resource as the
                    // subject.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.address));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, finalHotelAddress.getFullHotelAddressToCopyDisplay());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.add)));
                } catch (Exception e) {
                    Utility.showInfoSnackbar(getActivity().findViewById(R.id.mainFrag), R.string.invalid_address_feedback, true);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Without an address all three values stay null, so the parse below fails and the geocoder
        // path runs.
        String latitude = null;
        String longitude = null;
        String fullAddress = null;

        if (hotelAddress != null) {
            latitude = hotelAddress.getLatitude();
            longitude = hotelAddress.getLongitude();
            fullAddress = hotelAddress.getFullHotelAddress();
        }


        // For example, latitude "12.5" and longitude "-8.25" parse into a marker directly. A null
        // or non-numeric value throws, and the full address text is then geocoded to its first
        // match. No match, an IOException, or any other failure, such as a null address passed to
        // the geocoder, shows the alert.
        try {
            addMarker(googleMap, new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), fullAddress);
        } catch (Exception e) {
            try {
                Geocoder geoCoder = new Geocoder(getActivity());
                try {
                    List<Address> addresses = geoCoder.getFromLocationName(fullAddress,1);
                    if (addresses != null && addresses.size() > 0) {
                        Address hotelAddress = addresses.get(0);
                        addMarker(googleMap, new LatLng(hotelAddress.getLatitude(), hotelAddress.getLongitude()), fullAddress);
                    } else {
                        displayAlertError();
                    }
                } catch (IOException e2) {
                    displayAlertError();
                }
            } catch (Exception e2) {
                displayAlertError();
            }
        }
    }

    /**
     * The alert cannot be cancelled, and its only button closes the dialog through the stored
     * controller.
     */
    public void displayAlertError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(R.string.cannot_open_maps_without_geo_single)
                .setCancelable(false)
                .setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogController.confirm(null);
                    }
                })
                .show();
    }

    /**
     * Adds the titled marker and starts an animation to centre on it. moveCamera then jumps
     * straight to the same point at zoom level 14.
     */
    public void addMarker(GoogleMap googleMap, LatLng address, String title) {
        googleMap.addMarker(new MarkerOptions().position(address).title(title));
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(address));

        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                address, 14.0F));
    }
}
