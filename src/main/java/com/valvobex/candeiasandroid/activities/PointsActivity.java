/*
 * Lists the membership point balances carried in the "balance" extra and sets up the toolbar and
 * navigation drawer inherited from NavDrawerActivity. Without that extra the task is cleared and
 * the app restarts at the splash screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.PointsAdapter;
import com.valvobex.candeiasandroid.models.MembershipPoints;

public class PointsActivity extends NavDrawerActivity {

    private RecyclerView recyclerView;
    private PointsAdapter pointsAdapter;
    private MembershipPoints membershipPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        recyclerView = (RecyclerView) findViewById(R.id.rv_membership_points);

        if(getIntent().hasExtra("balance")) {
            // Its memberships list becomes the adapter's data below.
            membershipPoints = (MembershipPoints) getIntent().getSerializableExtra("balance");
        } else {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            // Returning skips the adapter, toolbar and drawer setup, which follow in that order
            // only when the extra exists.
            return;
        }

        pointsAdapter = new PointsAdapter(this, this.membershipPoints.getMemberships());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pointsAdapter);

        // Runs after setContentView, so the inflated layout is in place for the toolbar and
        // drawer.
        initToolbar();
        setupDrawerLayout(true);
    }
}
