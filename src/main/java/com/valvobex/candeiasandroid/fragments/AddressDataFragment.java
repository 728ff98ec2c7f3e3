/*
 * Edits the member's home address inside a full-screen dialog. setup fills the fields from the
 * shared MemberCredential and locks the lookup-filled fields for "nacional" addresses. Typing an
 * 8-digit CEP while "nacional" is selected starts GetAddressAsyncTask, which queries the
 * address and fills the fields through updateAddress. onConfirmClick validates the fields in order
 * and writes them back into the shared address object. It then sends that object as JSON with
 * PutPersonUpdateDataAsyncTask. The static stateInitials carries the state code from the stored
 * data or from the latest lookup to the save.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyAccountActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.AddressConsult;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.net.GetAddressRequest;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.tasks.PutPersonUpdateDataAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class AddressDataFragment extends BackableFragment implements CustomFullScreenDialogContent {
    private TextInputLayout tilCep;
    private TextInputEditText etCep;
    private Spinner spAddressType;
    private TextInputEditText etStreet;
    private TextInputLayout tilStreet;
    private TextInputEditText etNumber;
    private TextInputLayout tilNumber;
    private TextInputEditText etComplement;
    private TextInputLayout tilComplement;
    private TextInputEditText etDistrict;
    private TextInputLayout tilDistrict;
    private TextInputEditText etCity;
    private TextInputLayout tilCity;
    private TextInputEditText etState;
    private TextInputLayout tilState;
    /**
     * Static so the static updateAddress can set it. Being static, it is shared by every instance
     * of this fragment.
     */
    private static String stateInitials;

    /**
     * This is the holder's own object, so the writes in onConfirmClick change the shared member
     * data before the request is sent.
     */
    private MemberCredential member;

    private CustomFullScreenDialogController dialogController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before setup, which reads customer and home address through this reference.
        member = MyAccountDataHolder.getInstance().getMemberCredential();
        setup();
    }

    private void setup(){
        spAddressType = (Spinner) getView().findViewById(R.id.sp_address_type);
        // Position 0 is chosen only when the stored type equals "nacional"; any other stored type
        // selects position 1.
        spAddressType.setSelection(("nacional".equals(member.getCustomer().getHome_address().getType())) ? 0 : 1);
        tilCep = getView().findViewById(R.id.til_cep);
        etCep = (TextInputEditText) getView().findViewById(R.id.et_cep);
        // The stored zip code is a number shown through toString, or an empty field when it is
        // null.
        etCep.setText(member.getCustomer().getHome_address().getZip_code() != null ? member.getCustomer().getHome_address().getZip_code().toString() : "");
        spAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only when the stored type, not the selected item, is "internacional".
                // Choosing position 0 clears the CEP. Any other position unlocks the lookup-filled
                // fields and restores the stored state initials.
                if("internacional".equals(member.getCustomer().getHome_address().getType())) {
                    if (position == 0) {
                        etCep.setText("");
                    } else {
                        etStreet.setEnabled(true);
                        etDistrict.setEnabled(true);
                        etCity.setEnabled(true);
                        etState.setEnabled(true);
                        stateInitials = member.getCustomer().getHome_address().getState_initials();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The watcher is added after the CEP text is set, so loading the stored CEP does not start
        // a lookup.
        etCep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hyphens are stripped before the length check, so "12345-678" queries
                // "12345678". Every edit that leaves exactly 8 characters starts a new lookup task.
                String cepText = s.toString().replace("-", "");
                if(cepText.length() == 8 && spAddressType.getSelectedItem().toString().equals("nacional")) {
                    tilCep.setError(null);
                    GetAddressAsyncTask getAddressAsyncTask = new GetAddressAsyncTask(new WeakReference<>(getActivity()), cepText);
                    getAddressAsyncTask.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tilStreet = getView().findViewById(R.id.til_street);
        etStreet = (TextInputEditText) getView().findViewById(R.id.et_street);
        etStreet.setText(member.getCustomer().getHome_address().getStreet() != null ? member.getCustomer().getHome_address().getStreet() : "");
        tilNumber = getView().findViewById(R.id.til_number);
        etNumber = (TextInputEditText) getView().findViewById(R.id.et_number);
        etNumber.setText(member.getCustomer().getHome_address().getNumber() != null ? member.getCustomer().getHome_address().getNumber() : "");
        tilComplement = getView().findViewById(R.id.til_complement);
        etComplement = (TextInputEditText) getView().findViewById(R.id.et_complement);
        etComplement.setText(member.getCustomer().getHome_address().getComplement() != null ? member.getCustomer().getHome_address().getComplement() : "");
        tilDistrict = getView().findViewById(R.id.til_district);
        etDistrict = (TextInputEditText) getView().findViewById(R.id.et_district);
        etDistrict.setText(member.getCustomer().getHome_address().getDistrict() != null ? member.getCustomer().getHome_address().getDistrict() : "");
        tilCity = getView().findViewById(R.id.til_city);
        etCity = (TextInputEditText) getView().findViewById(R.id.et_city);
        etCity.setText(member.getCustomer().getHome_address().getCity() != null ? member.getCustomer().getHome_address().getCity() : "");
        tilState = getView().findViewById(R.id.til_state);
        etState = (TextInputEditText) getView().findViewById(R.id.et_state);
        etState.setText(member.getCustomer().getHome_address().getState() != null ? member.getCustomer().getHome_address().getState() : "");
        stateInitials = member.getCustomer().getHome_address().getState_initials();
        // For a "nacional" address, the type spinner is dimmed and disabled, and the lookup-filled
        // fields are locked. Number and complement stay editable.
        if(member.getCustomer().getHome_address().getType() != null && member.getCustomer().getHome_address().getType().equals("nacional")){
            spAddressType.setEnabled(false);
            spAddressType.setAlpha(.5f);
            etStreet.setEnabled(false);
            etDistrict.setEnabled(false);
            etCity.setEnabled(false);
            etState.setEnabled(false);
        }
        // During a registration update with no street or district, the CEP is cleared so the user
        // must type it again. The cleared text is too short to start a lookup.
        if((etStreet.getText().toString().isEmpty() || etDistrict.getText().toString().isEmpty()) && ((MyAccountActivity)getActivity()).isRegistrationUpdate()){
            etCep.setText("");
        }

    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialog) {
        this.dialogController = dialog;
    }

    /**
     * Checks run in order (CEP, street, number, district, city, state), and the first failure sets
     * its error, takes focus and stops. Complement is optional. Errors are reset first so an
     * earlier message does not linger. Every path returns true, so the dialog stays open here, and
     * the controller is handed to the update task.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        tilCep.setError(null);
        tilStreet.setError(null);
        tilNumber.setError(null);
        tilDistrict.setError(null);
        tilCity.setError(null);
        tilState.setError(null);
        String cep = etCep.getText().toString().replaceAll("[\\s-]", "");
        Integer zipCode = null;
        try {
            zipCode = Integer.parseInt(cep);
        } catch (NumberFormatException e) {
            // zipCode stays null, so the CEP is rejected below.
        }
        // A CEP shorter than 8 characters once hyphens and spaces are removed, or one that is not
        // a number, is rejected.
        if(cep.length() < 8 || zipCode == null){
            tilCep.setError(getString(R.string.invalid_cep));
            etCep.requestFocus();
            return true;
        }
        if(etStreet.getText().toString().trim().length() == 0){
            tilStreet.setError(getString(R.string.required_field));
            etStreet.requestFocus();
            return true;
        }
        if(etNumber.getText().toString().trim().length() == 0){
            tilNumber.setError(getString(R.string.required_field));
            etNumber.requestFocus();
            return true;
        }
        if(etDistrict.getText().toString().trim().length() == 0){
            tilDistrict.setError(getString(R.string.required_field));
            etDistrict.requestFocus();
            return true;
        }
        if(etCity.getText().toString().trim().length() == 0){
            tilCity.setError(getString(R.string.required_field));
            etCity.requestFocus();
            return true;
        }
        if(etState.getText().toString().trim().length() == 0){
            tilState.setError(getString(R.string.required_field));
            etState.requestFocus();
            return true;
        }
        Gson gson = new Gson();
        // The type saved is the spinner's selected item text.
        member.getCustomer().getHome_address().setType(spAddressType.getSelectedItem().toString());
        // The CEP is saved as an int; for example, "12345678" becomes 12345678.
        member.getCustomer().getHome_address().setZip_code(zipCode);
        member.getCustomer().getHome_address().setDistrict(etDistrict.getText().toString());
        member.getCustomer().getHome_address().setStreet(etStreet.getText().toString());
        member.getCustomer().getHome_address().setNumber(etNumber.getText().toString());
        member.getCustomer().getHome_address().setComplement(etComplement.getText().toString());
        member.getCustomer().getHome_address().setCity(etCity.getText().toString());
        member.getCustomer().getHome_address().setState(etState.getText().toString());
        // These are the initials from the latest lookup, or the stored ones if no lookup ran.
        member.getCustomer().getHome_address().setState_initials(stateInitials);

        // Sends the customer id, the address serialized to JSON, the "address" section name, the
        // dialog controller, the registration-update flag and true.
        PutPersonUpdateDataAsyncTask putAddressAsyncTask = new PutPersonUpdateDataAsyncTask(new WeakReference<>(getActivity()), member.getCustomer().getId(), gson.toJson(member.getCustomer().getHome_address()), "address", controller , ((MyAccountActivity)getActivity()).isRegistrationUpdate(), true);
        putAddressAsyncTask.execute();

        return true;
    }

    @Override
    public void onBackButtonPressed() {
        // The back button acts the same as discarding the dialog.
        dialogController.discard();
    }

    /**
     * Static and working only through a weak activity reference, it finds the CEP and main views
     * by id in the activity.
     */
    private static class GetAddressAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Activity> weakReference;
        private final String cep;
        private CustomProgressBar customProgressBar;
        private AddressConsult addressConsult;

        public GetAddressAsyncTask(WeakReference<Activity> weakReference, final String cep) {
            this.weakReference = weakReference;
            this.cep = cep;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread, so the progress indicator is visible before the query starts.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            try {
                // If the query throws, the error is reported against the activity's main view and
                // the task is cancelled. AsyncTask then calls onCancelled instead of
                // onPostExecute.
                addressConsult = GetAddressRequest.queryForEntries(weakReference.get(), cep);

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
            final Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            // A null result means no address was found for the CEP. The CEP field is cleared and a
            // not-found snackbar is shown.
            if(addressConsult == null){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        EditText etCep = activity.findViewById(R.id.et_cep);
                        etCep.setText(null);
                        Utility.showInfoSnackbar(activity.findViewById(R.id.main), R.string.cep_not_found, true);
                    }
                });
            } else {
                // Otherwise the result fills the address fields.
                updateAddress(addressConsult, activity);
            }
        }
    }

    /**
     * Static, so it works on the activity's views by id and needs the address layout to be showing
     * in that activity. It fills street, district, city and state from the lookup and stores the
     * state code for the later save.
     */
    public static void updateAddress(final AddressConsult consult, final Activity activity){
        TextInputEditText etStreet = activity.findViewById(R.id.et_street);
        TextInputEditText etCity = activity.findViewById(R.id.et_city);
        TextInputEditText etDistrict = activity.findViewById(R.id.et_district);
        TextInputEditText etState = activity.findViewById(R.id.et_state);
        // The street text is built from the resource format string using the description and the
        // street name.
        etStreet.setText(String.format(activity.getResources().getString(R.string.description_space_street), consult.getDescription(), consult.getStreet()));
        etDistrict.setText(consult.getNeighborhood());
        etCity.setText(consult.getCity());
        etState.setText(consult.getState());
        stateInitials = consult.getState_code();

        // A class of "Geral" leaves street and district editable and locks city and state. Any
        // other class locks all four.
        if(consult.getKlass().equals("Geral")) {
            etStreet.setEnabled(true);
            etDistrict.setEnabled(true);
            etCity.setEnabled(false);
            etState.setEnabled(false);
        } else {
            etStreet.setEnabled(false);
            etDistrict.setEnabled(false);
            etCity.setEnabled(false);
            etState.setEnabled(false);
        }
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        // During a registration update, discarding is refused and a snackbar asks the user to
        // confirm the address instead.
        if (((MyAccountActivity)getActivity()).isRegistrationUpdate()) {
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.please_confirm_address, true);
            return true; // do not let close
        }
        return false; // allow to close
    }
}
