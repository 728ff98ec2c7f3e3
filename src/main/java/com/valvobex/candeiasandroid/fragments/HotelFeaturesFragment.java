/*
 * Lists the hotel's features in a vertical RecyclerView and shows a fixed attention notice as HTML
 * above them. The list's layout is set up in onCreateView, but the adapter is attached in
 * onActivityCreated, because the hotel comes from the host HotelActivity. The dialog-content
 * callbacks do nothing and return false.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelActivity;
import com.valvobex.candeiasandroid.adapters.HotelFeaturesAdapter;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.util.Utility;

public class HotelFeaturesFragment extends Fragment implements CustomFullScreenDialogContent {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_features, container, false);
        Utility.resizeTransparentStatusBarHack(getContext(), container);
        recyclerView = view.findViewById(R.id.rv_hotel_features);


        // Tells RecyclerView that item changes never change its own size, so it can skip a full
        // relayout on updates.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(manager);

        TextView tvAttentionFeatures = view.findViewById(R.id.tv_attention_features);
        // The attention text is a string resource rendered as HTML, so tags in it are honoured.
        Utility.displayHTMLTextView(tvAttentionFeatures, getResources().getString(R.string.attention_features));


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a HotelActivity.
        Hotel hotel = ((HotelActivity) getActivity()).getHotel();
                // recyclerView was set in onCreateView, which runs before this callback, so it is
                // non-null here.
                HotelFeaturesAdapter adapter = new HotelFeaturesAdapter(getActivity(), hotel.getFeatures());
                recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {

    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }
}
