/*
 * Shows the account data held in the MyAccountDataHolder singleton: name, birth date, marital
 * status, email, phones and address. Each edit link opens a CustomFullScreenDialogFragment whose
 * content is a password, contact, address or privacy fragment. An intent extra named
 * action_fragment can open the contact dialog at once, together with an outdated-data alert, or
 * open the privacy dialog. The contact case sets registrationUpdate, and while that flag is true
 * the back button does nothing. The public methods updateMember, showSuccessMessage,
 * callUpdateAddress and the registrationUpdate accessors let code holding this activity refresh
 * the fields, show messages or open the address dialog. The logout link asks for confirmation
 * before calling Utility.logout.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.AddressDataFragment;
import com.valvobex.candeiasandroid.fragments.ChangePasswordFragment;
import com.valvobex.candeiasandroid.fragments.ContactDataFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.PrivacyDataProtectionFragment;
import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.android.material.navigation.NavigationView;


/**
 * Activity that shows the account details of the current user
 */
public class MyAccountActivity extends NavDrawerActivity {

    private TextView tvName, tvCpf, tvBirthDate, tvMaritalStatus, tvEmail, tvPhones, tvAddress;
    private TextView tvAddressChange, tvInitclick;
    private TextView tvChangeInfo, tvPrivacyDataProtection;
    /**
     * Static and reassigned both in onCreate and in updateMember, so it reflects whatever the
     * holder held at the last of those calls.
     */
    private static MemberCredential member;
    /**
     * Each field is replaced by a newly built dialog on every click of its link.
     */
    private CustomFullScreenDialogFragment changePasswordDialogFragment, contactDialogFragment, addressDialogFragment, privacyDataProtectionFragment;
    private static final String LOG_TAG = MyAccountActivity.class.getCanonicalName();
    /**
     * True only when the screen was opened with open_data_fragment. onBackPressed ignores back
     * while it is set, and setRegistrationUpdate lets other code clear it.
     */
    private boolean registrationUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        //Low memory case, where instance is lost
        member = MyAccountDataHolder.getInstance().getMemberCredential();

        // No credential in the holder means the account data was lost, so the task is closed and
        // restarted from the splash screen. The return keeps fillFields from running on null.
        if(member == null) {
            try {
                finishAffinity();
            } catch(Exception e) {
                finish();
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            return;
        }

        tvName =  findViewById(R.id.tv_customer_name);
        tvCpf = findViewById(R.id.tv_cpf);
        tvBirthDate = findViewById(R.id.tv_birth_date);
        tvMaritalStatus = findViewById(R.id.tv_marital_status);
        tvEmail = findViewById(R.id.tv_email);
        tvPhones = findViewById(R.id.tv_phones);
        tvAddress = findViewById(R.id.tv_address);

        tvInitclick = findViewById(R.id.tv_initclick);
        tvInitclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, with an empty Bundle as its content
                // arguments.
                changePasswordDialogFragment = new CustomFullScreenDialogFragment.Builder(MyAccountActivity.this)
                        .setTitle(R.string.password)
                        .setConfirmButton(R.string.change)
                        .setContent(ChangePasswordFragment.class, new Bundle())
                        .build();
                changePasswordDialogFragment.show(getSupportFragmentManager(), "change_password_dialog");
            }
        });

        tvChangeInfo = findViewById(R.id.tv_change_info);
        tvChangeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDialogFragment = new CustomFullScreenDialogFragment.Builder(MyAccountActivity.this)
                        .setTitle(R.string.contact)
                        .setConfirmButton(R.string.confirm_button)
                        .setContent(ContactDataFragment.class, new Bundle())
                        .build();
                contactDialogFragment.show(getSupportFragmentManager(), "change_contact_fragment");
            }
        });

        tvAddressChange = findViewById(R.id.tv_address_change);
        tvAddressChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressDialogFragment = new CustomFullScreenDialogFragment.Builder(MyAccountActivity.this)
                        .setTitle(R.string.address)
                        .setConfirmButton(R.string.confirm_button)
                        .setContent(AddressDataFragment.class, new Bundle())
                        .build();
                addressDialogFragment.show(getSupportFragmentManager(), "change_address_fragment");
            }
        });

        tvPrivacyDataProtection = findViewById(R.id.tv_privacy_and_data_protection);
        tvPrivacyDataProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyDataProtectionFragment = new CustomFullScreenDialogFragment.Builder(MyAccountActivity.this)
                        .setTitle(R.string.lgpd)
                        .setConfirmButton(R.string.confirm)
                        .setContent(PrivacyDataProtectionFragment.class, new Bundle())
                        .build();
                privacyDataProtectionFragment.show(getSupportFragmentManager(), "privacy_data_protection_fragment");
            }
        });

        // Fields are filled before the intent is checked, so the screen already shows the data
        // when a dialog opens on top of it.
        fillFields();

        initToolbar();
        setupDrawerLayout(true, false);

        // The extra is read only when present. Any value other than the two handled below is
        // ignored.
        if(getIntent().hasExtra("action_fragment")) {
            String actionFragment = (String) getIntent().getSerializableExtra("action_fragment");

            if (actionFragment.equals("open_data_fragment")) {
                registrationUpdate = true;
                // callOnClick runs the contact link's listener directly, opening the contact
                // dialog without a tap. The alert shown next explains why the dialog opened.
                tvChangeInfo.callOnClick();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention)
                        .setMessage(R.string.outdated_data_message)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            } else if (actionFragment.equals("open_lgpd_fragment")) {
                tvPrivacyDataProtection.callOnClick();
            }
        }

        TextView tvLogout = findViewById(R.id.tv_logout);
        // Created once per onCreate and reused by every logout confirmation. It shows the
        // see_u_later text.
        final CustomProgressBar customProgressBar = new CustomProgressBar(R.string.see_u_later, this);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                builder.setTitle(R.string.logout)
                        .setMessage(R.string.confirm_logout)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only after the user confirms with the positive button. The
                                // negative button just closes the dialog.
                                Utility.logout(customProgressBar,MyAccountActivity.this, null);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });
    }

    public boolean isRegistrationUpdate() {
        return registrationUpdate;
    }

    public void setRegistrationUpdate(boolean registrationUpdate) {
        this.registrationUpdate = registrationUpdate;
    }

    private void fillFields() {
        if(member != null) {
            // DateUtils converts the stored birth date into the Brazilian date format before
            // display.
            String birthDate = DateUtils.stringDbDataToBrazilianStringDate(member.getCustomer().getBirth_date());
            tvName.setText(member.getCustomer().getName());
            tvCpf.setText(StringUtils.formatCPF(member.getCustomer().getDocuments().getCpf()));
            tvBirthDate.setText(birthDate);
            tvMaritalStatus.setText(member.getCustomer().getMarital_status());
            tvEmail.setText(member.getEmail());
            tvPhones.setText(member.getCustomer().getContact_info().getPhone_display());

            // String.format writes the text "null" for a null argument, so the replace removes
            // that text. For example, a missing district leaves an empty gap instead of the word
            // "null".
            tvAddress.setText(
                    String.format(getResources().getString(R.string.full_address), member.getCustomer().getHome_address().getStreet(), member.getCustomer().getHome_address().getNumber(),
                            member.getCustomer().getHome_address().getDistrict(), member.getCustomer().getHome_address().getCity(), member.getCustomer().getHome_address().getState_initials()
                    ).replace("null", "")
            );

            //Red triangle on LGPD item
            if(member.getCustomer() != null && member.getCustomer().getShare_data_partners().equals("inativo")) {
                Utility.changeTextviewDrawableColor(this, R.drawable.ic_alert, R.color.error, tvPrivacyDataProtection, R.drawable.ic_next, R.color.monochromatic);
            } else {
                Utility.changeTextviewDrawableColor(this, 0, R.color.monochromaticLightest, tvPrivacyDataProtection, R.drawable.ic_next, R.color.monochromatic);
            }

            //DrawerLayout red circle on callout
            try {
                NavigationView navigationView = findViewById(R.id.navigation_view);
                MenuItem myAccountMenu = navigationView.getMenu().findItem(R.id.i_my_acccount);

                View drawerView = getLayoutInflater().inflate(R.layout.action_menu_pendency, null);
                TextView tvClock = drawerView.findViewById(R.id.tv_clock);
                tvClock.setVisibility(member.getCustomer().getShare_data_partners().equals("inativo") ? View.VISIBLE :  View.GONE);
                Utility.changeTextviewDrawableColor(this, R.drawable.ic_alert, R.color.error, tvClock);

                myAccountMenu.setActionView(drawerView);
            } catch (Exception e) {
                Log.d(LOG_TAG, String.valueOf(e.getMessage()));
            }

        }
    }

    public void updateMember() {
        //Sets the new datas
        member = MyAccountDataHolder.getInstance().getMemberCredential();
        fillFields();
        Utility.showInfoSnackbar(findViewById(R.id.main), getString(R.string.success_data_changed), true);
    }

    public void showSuccessMessage() {
        Utility.showInfoSnackbar(findViewById(R.id.main), R.string.success_password_changed, true);
    }

    public void callUpdateAddress() {
        // Opens the address dialog exactly as a tap on its link would.
        tvAddressChange.callOnClick();
    }

    @Override
    public void onBackPressed() {
        // When no registration update is pending, back returns to MainActivity with a slide
        // animation and finishes this screen. While one is pending, back is ignored.
        if (!registrationUpdate) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }
    }

}
