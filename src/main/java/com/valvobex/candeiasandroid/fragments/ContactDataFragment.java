/*
 * Lets a member edit their phone contacts inside a full-screen dialog. Once the host activity is
 * created, the member credential is taken from MyAccountDataHolder, and setup binds the input
 * views, fills them from the member's contact info and attaches input masks. On confirm,
 * onConfirmClick checks the lengths of the masked phone texts, writes them into that same contact
 * info object and sends it as JSON through PutPersonUpdateDataAsyncTask. Discard and back both go
 * through the dialog controller received in onDialogCreated, and during a registration update
 * discarding is refused. The view fields are only assigned in setup, so the dialog callbacks rely
 * on it having run first.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MyAccountActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.tasks.PutPersonUpdateDataAsyncTask;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class ContactDataFragment extends BackableFragment implements CustomFullScreenDialogContent{

    public ContactDataFragment() {
    }

    /**
     * These wrappers display per-field validation errors and are cleared at the start of every
     * confirm attempt.
     */
    private TextInputLayout tilHomePhone;
    private TextInputLayout tilHomePhoneAlternative;
    private TextInputLayout tilCellphone;
    private TextInputLayout tilCellphoneAlternative;
    private TextInputLayout tilCommercialPhone;
    private TextInputLayout tilEmail;

    private TextInputEditText tieHomePhone;
    private TextInputEditText tieHomePhoneAlternative;
    private TextInputEditText tieCellphone;
    private TextInputEditText tieCellphoneAlternative;
    private TextInputEditText tieCommercialPhone;
    private TextInputEditText tieInternationalPhone;
    private TextInputEditText tieEmail;

    /**
     * This is fetched in onActivityCreated. Its customer and contact info must be non-null,
     * because setup and onConfirmClick dereference them without checks. Confirm edits the contact
     * info object in place before serialising it.
     */
    private MemberCredential member;

    /**
     * This is set only by onDialogCreated and dereferenced in onBackButtonPressed, so the dialog
     * must exist before back is pressed.
     */
    private CustomFullScreenDialogController dialogController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must come before setup, which reads every initial field value from member.
        member = MyAccountDataHolder.getInstance().getMemberCredential();
        setup();
    }

    public void setup(){
        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        tilHomePhone = getView().findViewById(R.id.til_home_phone);
        tilHomePhoneAlternative = getView().findViewById(R.id.til_home_phone_alternative);
        tilCellphone = getView().findViewById(R.id.til_cellphone);
        tilCellphoneAlternative = getView().findViewById(R.id.til_cellphone_alternative);
        tilCommercialPhone = getView().findViewById(R.id.til_commercial_phone);
        tilEmail = getView().findViewById(R.id.til_email);

        tieHomePhone = getView().findViewById(R.id.tie_home_phone);
        // A null stored value is shown as an empty field instead.
        tieHomePhone.setText(member.getCustomer().getContact_info().getHome_phone() != null ? member.getCustomer().getContact_info().getHome_phone() : "");
        // Landline fields (home, alternative home, commercial) get the LANDLINE_BR_PHONE mask and
        // mobile fields get BR_PHONE. The minimum lengths in onConfirmClick are measured on this
        // masked text.
        tieHomePhone.addTextChangedListener(Mask.insert(Mask.MaskType.LANDLINE_BR_PHONE, tieHomePhone));

        tieHomePhoneAlternative = getView().findViewById(R.id.tie_home_fone_alternative);
        tieHomePhoneAlternative.setText(member.getCustomer().getContact_info().getHome_phone_alternative() != null ? member.getCustomer().getContact_info().getHome_phone_alternative() : "");
        tieHomePhoneAlternative.addTextChangedListener(Mask.insert(Mask.MaskType.LANDLINE_BR_PHONE, tieHomePhoneAlternative));

        tieCellphone = getView().findViewById(R.id.tie_cellphone);
        tieCellphone.setText(member.getCustomer().getContact_info().getMobile() != null ? member.getCustomer().getContact_info().getMobile() : "");
        tieCellphone.addTextChangedListener(Mask.insert(Mask.MaskType.BR_PHONE, tieCellphone));

        tieCellphoneAlternative = getView().findViewById(R.id.tie_cellphone_alternative);
        tieCellphoneAlternative.setText(member.getCustomer().getContact_info().getMobile_alternative() != null ? member.getCustomer().getContact_info().getMobile_alternative() : "");
        tieCellphoneAlternative.addTextChangedListener(Mask.insert(Mask.MaskType.BR_PHONE, tieCellphoneAlternative));

        tieCommercialPhone = getView().findViewById(R.id.tie_commercial_phone);
        tieCommercialPhone.setText(member.getCustomer().getContact_info().getCommercial_phone() != null ? member.getCustomer().getContact_info().getCommercial_phone() : "");
        tieCommercialPhone.addTextChangedListener(Mask.insert(Mask.MaskType.LANDLINE_BR_PHONE, tieCommercialPhone));

        tieInternationalPhone = getView().findViewById(R.id.tie_international_phone);
        tieInternationalPhone.setText(member.getCustomer().getContact_info().getInternational_phone() != null ? member.getCustomer().getContact_info().getInternational_phone() : "");
        // Forces a leading "+" after every edit that leaves text. Inserting inside afterTextChanged
        // fires the watcher again, but the second pass already sees "+" and stops. An emptied field
        // stays empty.
        tieInternationalPhone.addTextChangedListener(new TextWatcher() {

            String valFinal = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                if(edit.length() > 0 && !edit.toString().startsWith("+")){
                    edit.insert(0,"+");
                }
            }

        });

        tieEmail = getView().findViewById(R.id.tie_email);
        // The email is filled in here but is not read back in onConfirmClick.
        tieEmail.setText(member.getEmail());

    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        // This is kept for onBackButtonPressed; onConfirmClick and onDiscardClick use the
        // controller passed to them instead.
        this.dialogController = dialogController;
    }

    /**
     * This returns true on every path, whether validation fails or the update is sent.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        // Errors from an earlier attempt are cleared first, so only the field that fails this time
        // shows one.
        tilHomePhone.setError(null);
        tilHomePhoneAlternative.setError(null);
        tilCellphone.setError(null);
        tilCellphoneAlternative.setError(null);
        tilCommercialPhone.setError(null);
        tilEmail.setError(null);
        // CHECK DATA FORMAT
        if(tieHomePhone.getText().toString().isEmpty() && tieCellphone.getText().toString().isEmpty()){
            Utility.hideKeyboard(getActivity());
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.fill_at_least_one_email, true);
            return true;
        }
        else if(tieHomePhone.getText().toString().length() > 0 && tieHomePhone.getText().toString().length() < 14) {
            tilHomePhone.setError(getString(R.string.invalid_phone));
            tieHomePhone.requestFocus();
            return true;
        }else if(tieHomePhoneAlternative.getText().toString().length() > 0 && tieHomePhoneAlternative.getText().toString().length() < 14) {
            tilHomePhoneAlternative.setError(getString(R.string.invalid_phone));
            tieHomePhoneAlternative.requestFocus();
            return true;
        }else if(tieCellphone.getText().toString().length() > 0 && tieCellphone.getText().length() < 15) {
            tilCellphone.setError(getString(R.string.invalid_phone));
            tieCellphone.requestFocus();
            return true;
        }else if(tieCellphoneAlternative.getText().toString().length() > 0 && tieCellphoneAlternative.getText().length() < 15) {
            tilCellphoneAlternative.setError(getString(R.string.invalid_phone));
            tieCellphoneAlternative.requestFocus();
            return true;
        }else if(tieCommercialPhone.getText().toString().length() > 0 && tieCommercialPhone.getText().toString().length() < 14) {
            tilCommercialPhone.setError(getString(R.string.invalid_phone));
            tieCommercialPhone.requestFocus();
            return true;
        }

        // DATA OK - COMPOSE OBJECT AND SEND TO NETWORK
        member.getCustomer().getContact_info().setHome_phone(tieHomePhone.getText().toString());
        member.getCustomer().getContact_info().setHome_phone_alternative(tieHomePhoneAlternative.getText().toString());
        member.getCustomer().getContact_info().setMobile(tieCellphone.getText().toString());
        member.getCustomer().getContact_info().setMobile_alternative(tieCellphoneAlternative.getText().toString());
        member.getCustomer().getContact_info().setCommercial_phone(tieCommercialPhone.getText().toString());
        member.getCustomer().getContact_info().setInternational_phone(tieInternationalPhone.getText().toString());

        // Only the contact info object is serialised. The customer id and the section tag
        // "contact" are passed to the task separately.
        Gson gson = new Gson();
        // The activity is passed as a WeakReference, and the cast assumes the host is a
        // MyAccountActivity. The controller goes to the task, and this method returns right after
        // starting it without waiting for the result.
        new PutPersonUpdateDataAsyncTask(new WeakReference<>(getActivity()), member.getCustomer().getId(),gson.toJson(member.getCustomer().getContact_info()), "contact", controller, ((MyAccountActivity)getActivity()).isRegistrationUpdate(), false).execute();
        return true;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        // During a registration update, discarding is refused with a snackbar and true is
        // returned; otherwise false is returned. The same MyAccountActivity cast as in confirm
        // applies here.
        if(((MyAccountActivity)getActivity()).isRegistrationUpdate()){
            // Do not allow user to leave without confirmation
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.please_confirm_data, true);
            return true;
        }
        return false;
    }

    @Override
    public void onBackButtonPressed() {
        dialogController.discard();
    }
}
