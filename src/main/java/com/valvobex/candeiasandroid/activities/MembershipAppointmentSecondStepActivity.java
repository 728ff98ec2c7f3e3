package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.MembershipAppointmentInfo;
import com.valvobex.candeiasandroid.util.Utility;

/**
 * Second step of the "refer a friend" flow: shows how the referral program works, from the info
 * that the first step loaded and passed under "membership_appointment_info", and leads to the
 * third step, where the friend is referred and past referrals are listed.
 */
public class MembershipAppointmentSecondStepActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_appointment_second_step);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.membership_appointment_title);
        }

        MembershipAppointmentInfo membershipAppointmentInfo =
                (MembershipAppointmentInfo) getIntent().getSerializableExtra("membership_appointment_info");

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDescription = findViewById(R.id.tv_description);

        // The server's texts replace the layout's defaults only when present; the description may
        // carry HTML.
        if (membershipAppointmentInfo != null) {
            if (membershipAppointmentInfo.getTitle() != null && !membershipAppointmentInfo.getTitle().isEmpty()) {
                tvTitle.setText(membershipAppointmentInfo.getTitle());
            }
            if (membershipAppointmentInfo.getDescription() != null && !membershipAppointmentInfo.getDescription().isEmpty()) {
                Utility.displayHTMLTextView(tvDescription, membershipAppointmentInfo.getDescription());
            }
        }

        Button btnIndicateFriend = findViewById(R.id.btn_indicate_friend);
        btnIndicateFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MembershipAppointmentSecondStepActivity.this,
                        MembershipAppointmentThirdStepActivity.class));
            }
        });
    }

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
