/*
 * Shows one membership's status, quota and pending items, with buttons that open the payment plan,
 * dependents and points screens. onActivityCreated reads the membership from the "membership"
 * argument, fills the views and sets three button listeners. The buttons read the membership
 * selected in the hosting MembershipsActivity, not the argument copy. The installment and points
 * buttons start task classes from the tasks package. The dependents button runs the nested task,
 * which fetches the member's associates and then opens AssociatesActivity.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.AssociatesActivity;
import com.valvobex.candeiasandroid.activities.MembershipsActivity;
import com.valvobex.candeiasandroid.models.MemberAssociate;
import com.valvobex.candeiasandroid.models.Membership;
import com.valvobex.candeiasandroid.net.GetMemberAssociatesRequest;
import com.valvobex.candeiasandroid.tasks.GetMembershipBenefitBalanceAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetPaymentPlanAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;

public class MembershipFragment extends Fragment {
    /**
     * Static, so every instance shares it, and it holds the membership from the most recently
     * created fragment.
     */
    private static Membership membership;
    private TextView tvStatus, tvQuota, tvPendencyInfo;
    private ImageButton ibInstallment, ibDependents, ibPoints;
    private ImageView ivAlert;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "membership" argument must be present; without it getArguments() or the cast fails
        // before any view is filled.
        membership = (Membership) getArguments().getSerializable("membership");

        tvStatus = getView().findViewById(R.id.tv_status);
        tvStatus.setText(StringUtils.capitalize(membership.getGeneral_status().getStatus()));
        // Status strings are matched exactly. "ativo" gets the success tint and "inativo" the
        // error tint. Any other value gets the light accent tint and also dark accent text, so it
        // stays readable.
        switch (membership.getGeneral_status().getStatus()) {
            case "ativo":
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));

                break;
            case "inativo":
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.error)));

                break;
            default:
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentLight)));
                tvStatus.setTextColor(getResources().getColor(R.color.accentDark));

                break;
        }

        tvQuota = getView().findViewById(R.id.tv_quota);
        // The quota is passed twice: once to choose the plural form and once as the format
        // argument. A quota of 1 and a quota of 3 can therefore use different sentences.
        String fixedString = getResources().getQuantityString(R.plurals.quota_messages,
                membership.getQuota(), membership.getQuota());
        Utility.displayHTMLTextView(tvQuota, fixedString);

        tvPendencyInfo = getView().findViewById(R.id.tv_pendency_info);
        ivAlert = getView().findViewById(R.id.iv_alert);

        // Each pending item is followed by a space, so ["a", "b"] becomes "a b ". Only an empty
        // list gives an empty string, which hides the text and the alert icon.
        StringBuilder strPending_info = new StringBuilder();
        for (String str : membership.getGeneral_status().getPending()) {
            strPending_info.append(str).append(" ");
        }

        if (!strPending_info.toString().equals("")) {
            tvPendencyInfo.setVisibility(View.VISIBLE);
            ivAlert.setVisibility(View.VISIBLE);

            tvPendencyInfo.setText(strPending_info.toString());
        } else {
            tvPendencyInfo.setVisibility(View.GONE);
            ivAlert.setVisibility(View.GONE);
        }

        ibInstallment = getView().findViewById(R.id.ib_installmet);
        // The tag stores the id of the argument membership. The click handler does not read it.
        ibInstallment.setTag(membership.getId());
        ibInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must be a MembershipsActivity. Its selected membership is
                // what the payment plan task receives.
                new GetPaymentPlanAsyncTask(new WeakReference<Activity>(MembershipFragment.this.getActivity()),
                        ((MembershipsActivity) MembershipFragment.this.getActivity()).getSelectedMembership()).execute();
            }
        });

        ibDependents = getView().findViewById(R.id.ib_dependents);
        ibDependents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetMemberAssociatesAsyncTask(new WeakReference<>(MembershipFragment.this.getActivity())).execute();
            }
        });

        ibPoints = getView().findViewById(R.id.ib_points);
        ibPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final false is passed unchanged to GetMembershipBenefitBalanceAsyncTask,
                // which is defined elsewhere.
                new GetMembershipBenefitBalanceAsyncTask(new WeakReference<Activity>(MembershipFragment.this.getActivity()),
                        ((MembershipsActivity) MembershipFragment.this.getActivity()).getSelectedMembership().getId(),
                        false).execute();
            }
        });
    }

    /**
     * Fetches the associates of the selected membership's member, then opens AssociatesActivity
     * with both the associates and the membership as extras.
     */
    private static class GetMemberAssociatesAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Activity> weakReference;
        private MemberAssociate memberAssociate;
        CustomProgressBar customProgressBar;

        public GetMemberAssociatesAsyncTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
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
                // The member id comes from the activity's selected membership, so the activity
                // must still be a live MembershipsActivity while this runs.
                memberAssociate = GetMemberAssociatesRequest.queryForEntries(weakReference.get(),
                        ((MembershipsActivity) this.weakReference.get()).getSelectedMembership().getMember().getId());
            } catch (Exception ex) {
                this.customProgressBar.hide();
                ErrorHandler.throwError(weakReference.get(), ex, weakReference.get().findViewById(R.id.main));
                // After cancel(true), onPostExecute is skipped, so a failed fetch never opens
                // AssociatesActivity.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            this.customProgressBar.hide();

            Intent intent = new Intent(weakReference.get(), AssociatesActivity.class);

            intent.putExtra("memberAssociate", memberAssociate);
            // The membership extra is read from the activity again at launch time, not the one
            // used for the query.
            intent.putExtra("membership", ((MembershipsActivity) weakReference.get()).getSelectedMembership());

            weakReference.get().startActivity(intent);
        }
    }
}
