/*
 * Lists the pendencies passed in the intent in a vertical RecyclerView. A missing "pendencies"
 * extra clears the task and restarts at the splash screen. A null or empty list shows a dialog
 * whose OK leaves the screen, and an optional "infoMessage" extra is shown as a snackbar.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.PendenciesAdapter;
import com.valvobex.candeiasandroid.models.Pendency;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PendenciesActivity extends NavDrawerActivity {
    private List<Pendency> pendencies = new ArrayList<>();
    private RecyclerView recyclerView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendencies);
        initToolbar();
        setupDrawerLayout(true);

        // Check for pendencies
        if (!getIntent().hasExtra("pendencies")) {
            Intent intent;

            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            intent = new Intent(PendenciesActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        } else {
            // Unchecked cast: the extra must hold a Serializable List of Pendency. A present extra
            // can still yield null, which is handled next.
            pendencies = (List<Pendency>) getIntent().getSerializableExtra("pendencies");
            if (pendencies == null || pendencies.size() == 0) {
                new AlertDialog.Builder(PendenciesActivity.this)
                        .setTitle(getResources().getString(R.string.no_pendencies))
                        .setMessage(getResources().getString(R.string.dont_have_any_pendencies))
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Calls the superclass's back handling directly, so OK leaves the
                                // screen.
                                PendenciesActivity.super.onBackPressed();
                            }
                        }).show();
            }

            if (getIntent().hasExtra("infoMessage")) {
                Utility.showInfoSnackbar(findViewById(R.id.main),
                        getIntent().getStringExtra("infoMessage"), true);
            }

            // Runs even when the list is empty, so the empty-state dialog appears over an empty
            // list.
            setupRecyclerView();
        }
    }

    /**
     * Hands the same list instance to PendenciesAdapter, which may receive null when the extra
     * held null.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        PendenciesAdapter pendenciesAdapter = new PendenciesAdapter(PendenciesActivity.this, pendencies);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PendenciesActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pendenciesAdapter);
    }
}
