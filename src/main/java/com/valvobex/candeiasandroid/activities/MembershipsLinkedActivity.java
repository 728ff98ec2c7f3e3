/*
 * Lists the memberships that can be linked, one row per membership, each with a label for its
 * series and number, a linked/unlinked label and a switch. Toggling a switch updates both labels
 * at once, then starts PutDeleteLinkedMembershipAsyncTask, which calls PutMembershipLinked when
 * the switch is on and DeleteMembershipLinked when it is off. If that call throws, onPostExecute
 * finds the row whose switch tag matches the membership id and puts the switch and labels back.
 * Back and the toolbar home button both go through Utility.callShowMemberships.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.DeleteMembershipLinked;
import com.valvobex.candeiasandroid.net.PutMembershipLinked;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MembershipsLinkedActivity extends AppCompatActivity {

    private LinearLayout llMemberships;
    /**
     * Inflated rows are kept here so onPostExecute can search them for the switch of a failed
     * request.
     */
    private List<View> views = new ArrayList<>();
    private List<Membership> membershipsLinked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberships_linked);

        llMemberships = findViewById(R.id.ll_memberships);
        //Low memory case, where instance is lost
        membershipsLinked = MyAccountDataHolder.getInstance().getMembershipsLinked();

        // Same recovery as the other account screens: with no data in the holder, the task is
        // closed and the splash screen is started.
        if (membershipsLinked == null) {
            try {
                finishAffinity();
            } catch(Exception e) {
                finish();
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            return;
        }

        for(final Membership membership : membershipsLinked) {

            final View view = getLayoutInflater().inflate(R.layout.item_memership_linked, null);

            final TextView tvSeriesNumber = view.findViewById(R.id.tv_series_number);
            // The series is upper-cased and combined with the number through the serie_number
            // format string.
            tvSeriesNumber.setText(String.format(getResources().getString(R.string.serie_number), membership.getSeries().toUpperCase(), membership.getNumber()));
            // Passing false changes only the colour of this label, not its text.
            changeLabel(membership.isLinked(), tvSeriesNumber, false);

            final TextView tvLinked = view.findViewById(R.id.tv_linked);
            changeLabel(membership.isLinked(), tvLinked, true);

            Switch linked = view.findViewById(R.id.zswitch);
            linked.setChecked(membership.isLinked());
            // The membership id is stored as the tag so a row can later be matched to a request by
            // id alone.
            linked.setTag(membership.getId());
            linked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The labels change before the request has finished. They are put back only if
                    // the request fails.
                    changeLabel(isChecked, tvSeriesNumber, false);
                    changeLabel(isChecked, tvLinked, true);
                    // The activity is held through a WeakReference, so the task does not keep a
                    // strong reference to it.
                    new PutDeleteLinkedMembershipAsyncTask(new WeakReference<>((MembershipsLinkedActivity) compoundButton.getContext()), membership.getId(), isChecked).execute();
                }
            });

            llMemberships.addView(view);
            views.add(view);
        }

    }

    /**
     * Always sets the colour, primary when checked and monochromaticLight otherwise. The text is
     * replaced with linked or unlinked only when the linked flag is true.
     */
    public void changeLabel(boolean checked, TextView textView, boolean linked) {
        if(linked) {
            textView.setText(getResources().getString(checked ? R.string.linked : R.string.unlinked));
        }
        textView.setTextColor(checked ? getResources().getColor(R.color.primary) : getResources().getColor(R.color.monochromaticLight));
    }

    private class PutDeleteLinkedMembershipAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String LOG_TAG = PutDeleteLinkedMembershipAsyncTask.class.getCanonicalName();
        private WeakReference<MembershipsLinkedActivity> weakReference;
        private Integer membershipID;
        /**
         * changed stays false unless the Put or Delete call returns without throwing;
         * onPostExecute reads it to decide whether to revert.
         */
        private boolean linked, changed = false;
        private CustomProgressBar customProgressBar;

        private PutDeleteLinkedMembershipAsyncTask(WeakReference<MembershipsLinkedActivity> weakReference, Integer membershipID, boolean linked) {
            this.weakReference = weakReference;
            this.membershipID = membershipID;
            this.linked = linked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress bar is visible for the
            // whole request.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (linked) {
                    PutMembershipLinked.queryForEntries(
                            weakReference.get(),
                            Utility.getUserID(weakReference.get()),
                            membershipID
                    );
                } else {
                    DeleteMembershipLinked.queryForEntries(
                            weakReference.get(),
                            Utility.getUserID(weakReference.get()),
                            membershipID
                    );
                }
                // Reached only when the query above did not throw, which marks the toggle as
                // saved.
                changed = true;
                // doInBackground runs off the main thread, so hiding the bar and showing the
                // snackbar are posted with runOnUiThread.
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customProgressBar.hide();
                        Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.success_linked, true);
                    }
                });
            } catch (Exception e) {
                // On failure the error is handed to ErrorHandler and the bar is hidden. changed
                // stays false, so onPostExecute reverts the row.
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customProgressBar.hide();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Example: the user switches a membership on, so linked is true, and the Put call
            // throws. The matching switch is set back to off and both labels go to the unlinked
            // text and colour.
            if(!changed) {
                for(View view : views) {
                    final Switch linkedSwitch = view.findViewById(R.id.zswitch);
                    final TextView tvSeriesNumber = view.findViewById(R.id.tv_series_number);
                    final TextView tvLinked = view.findViewById(R.id.tv_linked);

                    if(linkedSwitch.getTag().equals(membershipID)) {
                        // The listener is removed first so that setChecked does not fire
                        // onCheckedChanged and send a second request. An equivalent listener is
                        // attached again afterwards.
                        linkedSwitch.setOnCheckedChangeListener(null);
                        linkedSwitch.setChecked(!linked);
                        changeLabel(!linked, tvSeriesNumber, false);
                        changeLabel(!linked, tvLinked, true);

                        linkedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                changeLabel(isChecked, tvSeriesNumber, false);
                                changeLabel(isChecked, tvLinked, true);
                                new PutDeleteLinkedMembershipAsyncTask(new WeakReference<>((MembershipsLinkedActivity) compoundButton.getContext()), membershipID, isChecked).execute();
                            }
                        });
                        // Ids are unique per row, so the search stops at the first match.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen; it goes through Utility.callShowMemberships.
        Utility.callShowMemberships(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
