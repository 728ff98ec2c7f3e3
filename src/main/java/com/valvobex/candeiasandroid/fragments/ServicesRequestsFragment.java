/*
 * Lists the service requests held by the ServicesRequestsDataHolder singleton in a vertical
 * RecyclerView. onCreateView only finds the list view. onActivityCreated reads the shared list and
 * builds the adapter over it, or, when the holder returns null, closes the activities and restarts
 * from SplashScreenActivity.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.adapters.ServicesRequestsAdapter;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.singletons.ServicesRequestsDataHolder;

import java.util.List;

public class ServicesRequestsFragment extends Fragment {
    private ServicesRequestsAdapter serviceRequestAdapter;
    /**
     * The list the singleton returns, passed to the adapter as is.
     */
    private List<ServiceRequest> serviceRequests;
    private RecyclerView rvRequests;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_services_requests, container, false);
        rvRequests = view.findViewById(R.id.rv_requests);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serviceRequests = ServicesRequestsDataHolder.getInstance().getServiceRequests();

        // With no data, finishAffinity closes this activity and those below it in the task that
        // share its affinity; if that throws, only this activity is finished. The splash screen is
        // then started and setup stops, so no adapter is built.
        if (serviceRequests == null) {
            try {
                getActivity().finishAffinity();
            } catch (Exception e) {
                getActivity().finish();
            }
            Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
            startActivity(intent);
            return;
        }

        setupRecyclerView();
    }

    /**
     * Vertical, non-reversed linear layout with default item animations; rvRequests must already
     * be set by onCreateView.
     */
    private void setupRecyclerView() {
        serviceRequestAdapter = new ServicesRequestsAdapter(getActivity(), serviceRequests);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvRequests.setLayoutManager(layoutManager);
        rvRequests.setItemAnimator(new DefaultItemAnimator());
        rvRequests.setAdapter(serviceRequestAdapter);
    }
}
