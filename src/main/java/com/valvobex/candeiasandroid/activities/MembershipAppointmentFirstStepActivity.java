/*
 * Intro screen for the membership appointment flow. Its button runs a background task that shows a
 * progress overlay and fetches the appointment info. The task then opens the second step with that
 * info as an intent extra. It holds the activity only through a WeakReference and reaches it with
 * get() in each phase.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.MembershipAppointmentInfo;
import com.valvobex.candeiasandroid.net.GetMembershipAppointmentInfoRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class MembershipAppointmentFirstStepActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_appointment_first_step);
        Button btn_know_more = (Button) findViewById(R.id.btn_know_more);
        btn_know_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetMembershipAppointmentInfoAsyncTask getMembershipAppointmentInfoAsyncTask =
                        new GetMembershipAppointmentInfoAsyncTask(new WeakReference<Activity>(MembershipAppointmentFirstStepActivity.this));
                getMembershipAppointmentInfoAsyncTask.execute();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through weakReference.
     */
    private static class GetMembershipAppointmentInfoAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private MembershipAppointmentInfo membershipAppointmentInfo;
        private CustomProgressBar customProgressBar;

        GetMembershipAppointmentInfoAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the overlay is up while the fetch
            // runs.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread; the result is kept in a field for onPostExecute.
                membershipAppointmentInfo = GetMembershipAppointmentInfoRequest.queryForEntries(weakReference.get());
            }
            catch (Exception e) {
                // Cancelling makes AsyncTask skip onPostExecute. A failed fetch therefore hides
                // the overlay and reports the error against the view with id main, without moving
                // to the next step.
                cancel(true);
                customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        /**
         * On success, starts the second step with the fetched info. The Handler is created here on
         * the main thread, so the overlay is hidden there one second later.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent intent = new Intent(weakReference.get(), MembershipAppointmentSecondStepActivity.class);
            intent.putExtra("membership_appointment_info", membershipAppointmentInfo);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 1000L);
            weakReference.get().startActivity(intent);
        }
    }
}
