/*
 * Collects a friend's name, phone and optional email, checks them, and sends them as a membership
 * appointment. onCreateView binds the fields, onActivityCreated adds the phone mask, focus hint
 * and button listener, and the button runs indicate(). When every check passes, indicate() builds
 * the payload and starts the static AsyncTask. That task shows a progress bar, adds the user id
 * and the first membership id, and posts the payload. If the post succeeds, it shows a
 * confirmation dialog and asks the list fragment, if one is registered, to reload.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.models.MembershipAppointmentPayload;
import com.valvobex.candeiasandroid.net.MembershipRequest;
import com.valvobex.candeiasandroid.net.PostMembershipAppointmentRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class MembershipAppointmentFormFragment extends Fragment {
    private TextInputEditText etEmail, etPhone, etName;
    private TextInputLayout tilEmail, tilPhone, tilName;
    private Button btnIndicate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_appointment_form, container, false);
        etEmail = view.findViewById(R.id.et_email);
        etPhone = view.findViewById(R.id.et_phone);
        etName = view.findViewById(R.id.et_name);
        tilEmail = view.findViewById(R.id.til_email);
        tilPhone = view.findViewById(R.id.til_phone);
        tilName = view.findViewById(R.id.til_name);
        btnIndicate = view.findViewById(R.id.btn_indicate);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The mask watcher edits the phone text as the user types, so every later read of etPhone
        // sees the masked text.
        etPhone.addTextChangedListener(
                Mask.insert(Mask.MaskType.BR_PHONE, etPhone));

        // The placeholder appears only while the phone field has focus and is cleared on blur, so
        // it never looks like entered text.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etPhone.setHint(getResources().getString(R.string.phone_mask_placeholder));
                } else {
                    etPhone.setHint("");
                }
            }
        });

        btnIndicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indicate();
            }
        });
    }

    /**
     * Checks run in a fixed order: name, then phone present, then phone length, then email. Only
     * the first failure is shown and focused, because each failed check returns at once.
     */
    private void indicate() {
        // All old errors are cleared first, so a field fixed since the last tap stops showing its
        // message.
        tilName.setError(null);
        tilEmail.setError(null);
        tilPhone.setError(null);

        if (etName.getText().toString().isEmpty()) {
            tilName.setError(getResources().getString(R.string.required_field));
            etName.requestFocus();
            return;
        }

        if (etPhone.getText().toString().isEmpty()) {
            tilPhone.setError(getResources().getString(R.string.required_field));
            etPhone.requestFocus();
            return;
        }

        // The length check counts every character of the text as displayed. A 14-character entry
        // gets the invalid-phone error, and 15 or more passes.
        if (etPhone.getText().toString().length() < 15) {
            tilPhone.setError(getString(R.string.invalid_phone));
            etPhone.requestFocus();
            return;
        }

        // Email is optional: an empty field skips this check, and only a non-empty field must pass
        // Utility.isEmailValid.
        if (!etEmail.getText().toString().isEmpty() && !Utility.isEmailValid(etEmail.getText().toString())) {
            tilEmail.setError(getResources().getString(R.string.error_invalid_email));
            etEmail.requestFocus();
            return;
        }

        MembershipAppointmentPayload membershipAppointmentPayload = new MembershipAppointmentPayload();
        membershipAppointmentPayload.setFriend_name(etName.getText().toString());
        membershipAppointmentPayload.setFriend_mobile_number(etPhone.getText().toString());
        // An empty email is sent as null, not as an empty string.
        membershipAppointmentPayload.setFriend_email(etEmail.getText().toString().isEmpty() ? null : etEmail.getText().toString());

        // The task holds the activity only weakly, so a running request does not keep a closed
        // screen in memory.
        new PostMembershipAppointmentAsyncTask(new WeakReference<>(getActivity()), membershipAppointmentPayload).execute();
    }

    /**
     * Static nested class, so it holds no reference to the fragment. Everything it needs comes
     * from the weak activity reference and the payload.
     */
    private static class PostMembershipAppointmentAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private MembershipAppointmentPayload membershipAppointmentPayload;
        private CustomProgressBar customProgressBar;

        PostMembershipAppointmentAsyncTask(WeakReference<Activity> weakReference,
                                           MembershipAppointmentPayload membershipAppointmentPayload) {
            this.weakReference = weakReference;
            this.membershipAppointmentPayload = membershipAppointmentPayload;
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
                // The user id and membership id are filled in here, off the UI thread, because
                // both need lookups. indicate() fills only the friend fields.
                this.membershipAppointmentPayload.setUser_id(Utility.getUserID(weakReference.get()));

                List<Membership> memberships = MembershipRequest.queryForEntries(weakReference.get(),
                        Utility.getUserID(weakReference.get()), false, true, true);
                // Only the first returned membership is used. An empty list makes get(0) throw,
                // and that exception goes to the catch block like any request failure.
                this.membershipAppointmentPayload.setMembership_id(memberships.get(0).getId());

                PostMembershipAppointmentRequest.queryForEntries(weakReference.get(), membershipAppointmentPayload);
            } catch (Exception ex) {
                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.form_fragment));
                customProgressBar.hide();
                // After cancel(true), AsyncTask calls onCancelled rather than onPostExecute, so a
                // failed request never shows the success dialog or triggers a reload.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The progress bar is hidden 500 ms later rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 500);

            Activity activity = weakReference.get();
            // The dialog is shown only while the activity still exists and is not finishing,
            // because a dialog needs a live window.
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.very_good)
                        .setMessage(R.string.membership_appointment_added)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }

            // The list fragment stores itself as the static instance, and clears it when destroyed.
            if (MembershipAppointmentListFragment.getInstance() != null) {
                MembershipAppointmentListFragment.getInstance().reloadAdapter();
            }
        }
    }
}
