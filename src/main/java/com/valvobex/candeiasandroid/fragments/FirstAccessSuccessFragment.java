/*
 * Shows the first-access success screen from the stored login credentials: the holder's name, the
 * email and one row for each proposta. The login button clears the stored credentials and the
 * credential held in MyAccountDataHolder, closes the current activities and opens LoginActivity.
 * The rows are filled only when stored credentials exist.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.LoginActivity;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.models.Proposta;
import com.valvobex.candeiasandroid.singletons.MyAccountDataHolder;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

public class FirstAccessSuccessFragment extends Fragment {

    private TextView tvHolderName, tvEmail;
    private LinearLayout llMemberships;
    private Button btnLogin;

    public FirstAccessSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_first_access_success, container, false);

        tvHolderName = v.findViewById(R.id.tv_holder_name);
        tvEmail = v.findViewById(R.id.tv_email);
        llMemberships = v.findViewById(R.id.ll_memberships);
        btnLogin = v.findViewById(R.id.btn_login);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(getActivity());

        if (personLoginCredentials != null) {

            tvHolderName.setText(personLoginCredentials.getPessoa_fisica().getNome());
            tvEmail.setText(personLoginCredentials.getEmail());

            // Each proposta adds one row, so an empty list shows no rows.
            for (Proposta proposta : personLoginCredentials.getPropostas()) {

                View membershipItemView = getLayoutInflater().inflate(R.layout.item_membership_simple, null);
                ((TextView) membershipItemView.findViewById(R.id.tv_series_number)).setText(String.format(getResources().getString(R.string.serie_number), proposta.getSerie().toUpperCase(), proposta.getTitulo().toString()));
                llMemberships.addView(membershipItemView);
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both the stored credentials and the in-memory credential means the
                // login screen starts with no first-access data left over.
                SharedPreferencesUtil.setPersonLoginCredentials(getActivity(), null);

                MyAccountDataHolder.getInstance().setMemberCredential(null);

                try {
                    // finishAffinity closes this activity and those below it in the same task. If
                    // it throws, finish closes only this one.
                    getActivity().finishAffinity();
                } catch (Exception e) {
                    getActivity().finish();
                }

                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }
}
