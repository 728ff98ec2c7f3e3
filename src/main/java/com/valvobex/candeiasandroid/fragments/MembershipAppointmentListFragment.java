/*
 * Lists the user's membership appointments and lets other screens ask for that list to be
 * reloaded. Creating the activity registers this fragment in a static field, sets the indicate
 * button and starts the first fetch. reloadAdapter() starts the same fetch again and is called
 * through getInstance(). Each fetch runs in a static AsyncTask and then rebuilds the RecyclerView
 * and the empty-state panel from the activity's views.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MembershipAppointmentThirdStepActivity;
import com.valvobex.candeiasandroid.adapters.MembershipAppointmentsAdapter;
import com.valvobex.candeiasandroid.models.MembershipAppointment;
import com.valvobex.candeiasandroid.net.GetMembershipAppointmentsRequest;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class MembershipAppointmentListFragment extends Fragment {
    /**
     * Holds the last fragment whose activity was created, or null after it is destroyed. The form
     * fragment reaches it through getInstance().
     */
    private static MembershipAppointmentListFragment instance;
    private Button btnIndicateFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_appointment_list, container, false);
        btnIndicateFragment = view.findViewById(R.id.btn_indicate_fragment);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens only here, so getInstance() returns null before the activity is
        // created.
        instance = this;

        btnIndicateFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting activity must be a MembershipAppointmentThirdStepActivity; the cast
                // fails for any other host.
                if (getActivity() != null) {
                    ((MembershipAppointmentThirdStepActivity) getActivity()).performIndicateTabClick();
                }
            }
        });

        new GetMembershipAppointmentsRequestAsyncTask(new WeakReference<>(getActivity())).execute();
    }

    /**
     * Package-private so the form fragment in this package can call it after a successful post.
     * Each call starts a separate request.
     */
    void reloadAdapter() {
        new GetMembershipAppointmentsRequestAsyncTask(new WeakReference<>(getActivity())).execute();
    }

    public static MembershipAppointmentListFragment getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points to this fragment, so destroying an older
        // fragment does not remove a newer one's registration.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private static class GetMembershipAppointmentsRequestAsyncTask extends AsyncTask<Void, Void, Void> {
        private List<MembershipAppointment> membershipAppointments;
        private WeakReference<Activity> weakReference;

        GetMembershipAppointmentsRequestAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                membershipAppointments = GetMembershipAppointmentsRequest.queryForEntries(weakReference.get(),
                        Utility.getUserID(weakReference.get()));
            } catch (Exception ex) {
                // A cancelled task skips onPostExecute, so after a failed fetch the list and the
                // empty-state panel keep their current state.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The views are found on the activity rather than a fragment view, because the task
            // holds only the activity. Returning when the activity is gone avoids touching views
            // that no longer exist.
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            RecyclerView rvMembershipAppointments = activity.findViewById(R.id.rv_membership_appointments);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false);
            // A new adapter is built on every load instead of updating the old one, so each reload
            // replaces the whole list.
            RecyclerView.Adapter membershipAppointmentsAdapter = new MembershipAppointmentsAdapter(
                    activity, membershipAppointments);

            rvMembershipAppointments.setLayoutManager(layoutManager);
            rvMembershipAppointments.setItemAnimator(new DefaultItemAnimator());
            rvMembershipAppointments.setAdapter(membershipAppointmentsAdapter);

            ConstraintLayout clWithoutMembershipAppointments = activity
                    .findViewById(R.id.cl_without_membership_appointments);
            // A null list and an empty list are treated the same: both show the "no appointments"
            // panel.
            if (membershipAppointments == null || membershipAppointments.size() == 0) {
                clWithoutMembershipAppointments.setVisibility(View.VISIBLE);
            } else {
                clWithoutMembershipAppointments.setVisibility(View.GONE);
            }
        }
    }
}
