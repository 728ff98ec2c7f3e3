/*
 * Shows a member associate's details (name, capitalized marital status, birthdate with age, and
 * membership product and serial info) and lists the associate's dependents in a vertical
 * RecyclerView. The Membership and MemberAssociate objects arrive as serializable intent extras.
 * If either extra is missing, the task is cleared and the app restarts at SplashScreenActivity.
 * The toolbar home button behaves like system back.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.DependentsAdapter;
import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

public class AssociatesActivity extends AppCompatActivity {

    private Membership membership;
    private MemberAssociate memberAssociate;

    private TextView tvHolderName;
    private TextView tvHolderMaritalStatus;
    private TextView tvHolderAgeBirthdate;
    private TextView tvMembershipInfo;
    private TextView tvDependentsLabel;
    private RecyclerView recyclerView;
    private DependentsAdapter dependentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associates);

        // Both extras are required. The inner hasExtra checks repeat the outer condition, so both
        // fields are set whenever this branch runs.
        if (getIntent().hasExtra("membership") && getIntent().hasExtra("memberAssociate")) {

            if (getIntent().hasExtra("membership"))
                membership = (Membership) getIntent().getSerializableExtra("membership");
            if (getIntent().hasExtra("memberAssociate"))
                memberAssociate = (MemberAssociate) getIntent().getSerializableExtra("memberAssociate");

            tvHolderName = findViewById(R.id.tv_holder_name);
            tvHolderName.setText(memberAssociate.getName());
            Utility.changeTextviewDrawableColor(this, R.drawable.ic_person,
                    R.color.primaryLight, tvHolderName);

            tvHolderMaritalStatus = findViewById(R.id.tv_holder_marital_status);
            // Capitalization is applied only to a non-null status; a null status is passed to
            // setText unchanged.
            tvHolderMaritalStatus.setText(memberAssociate.getMarital_status() != null
                    ? StringUtils.capitalize(memberAssociate.getMarital_status())
                    : memberAssociate.getMarital_status() );

            tvHolderAgeBirthdate = findViewById(R.id.tv_holder_age_birthdate);
            // A null age becomes 0 only for choosing the plural form; the raw age is still passed
            // to formatDisplayNumber. With age 1, getQuantityString picks the one-quantity form,
            // and the date and formatted age fill that form's two arguments.
            int age = memberAssociate.getAge() == null ? 0 : memberAssociate.getAge();
            tvHolderAgeBirthdate.setText(getResources().getQuantityString(R.plurals.birhtdate_age,
                    age, DateUtils.stringDbDataToBrazilianStringDate(memberAssociate.getBirthdate()),
                    StringUtils.formatDisplayNumber(memberAssociate.getAge())));

            tvMembershipInfo = findViewById(R.id.tv_membership_info);
            tvMembershipInfo.setText(String.format(getResources().getString(R.string.product_type_serie_number),
                    membership.getProduct_type_display(), membership.getMembership_display_info()));

            recyclerView = findViewById(R.id.recyclerView);
            dependentsAdapter = new DependentsAdapter(this, memberAssociate.getDependents());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                    false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(dependentsAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            tvDependentsLabel = findViewById(R.id.tv_dependents_label);

            // When there are no dependents, both the section label and the list are hidden so that
            // no empty header is shown.
            if (memberAssociate.getDependents().size() == 0) {
                tvDependentsLabel.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            // finishAffinity closes this activity and the ones below it in the task. If that call
            // throws, only this activity is finished. Either way, the splash screen starts fresh.
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    // HOME BUTTON TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
