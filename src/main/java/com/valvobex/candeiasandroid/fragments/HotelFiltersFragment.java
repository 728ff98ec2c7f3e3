/*
 * Filter panel inside a full-screen dialog over the search results held by HotelsDataHolder. It
 * filters by a price cap set on a seek bar, a contract type from a radio group, and features
 * picked from checkboxes built from the response. Each change calls applyFilters, which builds a
 * HotelFilter, filters the response and shows the match count in the dialog subtitle. Only when
 * its argument is true does it close the dialog and push the hotels, the filter and a subtitle to
 * HotelsActivity. A filter passed in the "hotelFilter" argument is restored on start, and
 * onDialogCreated must run before onActivityCreated because the controller is used there.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelsActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Feature;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelFilter;
import com.valvobex.candeiasandroid.models.HotelSearchResponse;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HotelFiltersFragment extends Fragment implements CustomFullScreenDialogContent {
    private TextView tvPrice, tvFeatures;
    private SeekBar seekBar;
    private Button btnApplyFilters;
    private RadioGroup rg;
    private RadioButton rbCandeias, rbIntegrated;
    private GridLayout glFeatures;
    /**
     * The same list object goes into every new HotelFilter; clearFilters replaces it with a new
     * list rather than emptying this one.
     */
    private ArrayList<Feature> selectedFeatures = new ArrayList<>();
    private HotelSearchResponse hotelSearchResponse;
    /**
     * Stays null until setProgressSeekBarDefault sets it; at the seek bar's maximum it holds the
     * exact highest daily price.
     */
    private Double price;
    private  CustomFullScreenDialogController dialogController;
    /**
     * Last count shown in the subtitle; a value of 0 blocks applying and shows the no-results
     * modal instead.
     */
    private Integer totalValue = null;
    private HotelFilter hotelFilterBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_filters, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The response must be non-null and have a highest daily price, since the seek bar setup
        // dereferences both.
        hotelSearchResponse = HotelsDataHolder.getInstance().getHotelSearchResponse();
        if(getArguments() != null){
            // This has to be read before setupFeatures, which uses it to re-check previously
            // selected features.
            hotelFilterBundle = (HotelFilter) getArguments().getSerializable("hotelFilter");
        }

        tvPrice = getView().findViewById(R.id.tv_price);
        seekBar = getView().findViewById(R.id.seekBar);
        setupSeekBar();
        // The radio group is looked up through the activity rather than getView.
        rg = getActivity().findViewById(R.id.group);

        glFeatures = getView().findViewById(R.id.gl_features);
        tvFeatures = getView().findViewById(R.id.tv_features);
        setupFeatures();

        btnApplyFilters = getView().findViewById(R.id.btn_apply_filters);
        setupButtonActions();

        rbCandeias = getView().findViewById(R.id.rb_candeias);
        rbIntegrated = getView().findViewById(R.id.rb_integrated);
        setupContractTypeFilters();

        updateSubTitle(hotelSearchResponse.getOnlyHotelsFiltersSizeInitial());

        // Confirm starts disabled; only applyFilters enables it, once a filter differs from its
        // default.
        dialogController.setConfirmButtonEnabled(false);

        if(hotelFilterBundle != null){
            // With no saved price the bar goes to its maximum; for example, a saved 350.0 gives
            // progress 350 and the label "up to 350".
            seekBar.setProgress(hotelFilterBundle.getPrice() != null ? hotelFilterBundle.getPrice().intValue() : hotelSearchResponse.getHighestDailyPrice().intValue());
            tvPrice.setText(String.format(getString(R.string.up_to_replace),  StringUtils.doubleToStringDecimalFormat( hotelFilterBundle.getPrice() != null ? hotelFilterBundle.getPrice() : hotelSearchResponse.getHighestDailyPrice())));
            price = hotelFilterBundle.getPrice() != null ? hotelFilterBundle.getPrice() : hotelSearchResponse.getHighestDailyPrice();

            if(hotelFilterBundle.getContractType() != null){
                // The saved contract type is the checked radio button's text from applyFilters, so
                // any text other than exactly "Candeias" restores the integrated option.
                if(hotelFilterBundle.getContractType().equals("Candeias"))
                    rbCandeias.setChecked(true);
                else
                    rbIntegrated.setChecked(true);
            }

            // Recounts with the restored state without closing the dialog.
            applyFilters(false);
        }

    }

    /**
     * Clicking either radio button recounts the matches immediately.
     */
    private void setupContractTypeFilters() {
        rbCandeias.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilters(false);
                    }
                }
        );

        rbIntegrated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters(false);
            }
        });
    }

    private void updateSubTitle(Integer totalOfResults) {
        this.totalValue = totalOfResults;
        // getQuantityString picks the plural form from the count and also formats the count into
        // the message.
        this.dialogController.updateSubTitle(getResources().getQuantityString(R.plurals.hotels_filters_messages, totalOfResults, totalOfResults));
    }

    private void setupButtonActions() {
        btnApplyFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero count from the last recount shows the modal instead of applying.
                if (totalValue != null && totalValue == 0) {
                    showModalNoFilters();
                } else {
                    applyFilters(true);
                }
            }
        });
    }

    private void setupSeekBar() {
        // The maximum is the highest daily price truncated to an int; for example, 499.90 gives
        // 499.
        seekBar.setMax(hotelSearchResponse.getHighestDailyPrice().intValue());
        setProgressSeekBarDefault();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At the maximum, the exact highest price (499.90, not 499) is used, so
                // applyFilters' equality check treats the cap as not set.
                price = progress >= seekBar.getMax() ? Double.valueOf(hotelSearchResponse.getHighestDailyPrice()) : Double.valueOf(progress);
                tvPrice.setText(String.format(getContext().getString(R.string.up_to_replace), StringUtils.doubleToStringDecimalFormat(price)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The count is recomputed only when the user releases the bar, not on every
                // progress step.
                applyFilters(false);
            }
        });
    }

    /**
     * Resets the price cap to the highest daily price, which counts as no price filter.
     */
    public void setProgressSeekBarDefault(){
        seekBar.setProgress(hotelSearchResponse.getHighestDailyPrice().intValue());
        tvPrice.setText(String.format(getString(R.string.up_to_replace), StringUtils.doubleToStringDecimalFormat(hotelSearchResponse.getHighestDailyPrice())));
        price = Double.valueOf(hotelSearchResponse.getHighestDailyPrice());
    }

    private void setupFeatures() {
        // The features section is hidden when the response flag is off or the feature list is null
        // or empty.
        if (!hotelSearchResponse.isShow_features_filter() || (hotelSearchResponse.isShow_features_filter() && (hotelSearchResponse.getAll_features() == null || hotelSearchResponse.getAll_features().size() == 0))) {
            glFeatures.setVisibility(View.GONE);
            tvFeatures.setVisibility(View.GONE);
        } else {
            for (final Feature feature : hotelSearchResponse.getAll_features()) {
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, 1f),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                // Each feature cell is half the display width.
                layoutParams.width = (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2);
                View featureView = getLayoutInflater().inflate(R.layout.item_feature_filter, null);
                TextView tvFeature = featureView.findViewById(R.id.tv_feature_name);
                tvFeature.setText(feature.getName());
                final CheckBox cb = featureView.findViewById(R.id.cb_feature);
                // Tapping the row toggles the selection and flips the checkbox by hand; tapping
                // the checkbox itself toggles on its own, so its listener only updates the list.
                featureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manageFeatureFilter(feature);
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                        applyFilters(false);
                    }
                });

                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manageFeatureFilter(feature);
                        applyFilters(false);
                    }
                });


               // Restore the features selected in a previous filter
               if(hotelFilterBundle != null && hotelFilterBundle.getSelectedFeatures() != null){

                   // Saved features are matched by name, and the instance from all_features is the
                   // one added, so later contains and remove calls see that same object.
                   for(Feature feature1 : hotelFilterBundle.getSelectedFeatures()){
                       if(feature1.getName().equals(feature.getName())){
                           cb.setChecked(true);
                           manageFeatureFilter(feature);
                       }
                   }
               }

                glFeatures.addView(featureView, layoutParams);
            }
        }
    }

    /**
     * Resets every filter to its default: features, price, contract type, subtitle count, the
     * confirm button and the host's subtitle.
     */
    public void clearFilters() {
        // Assumes every child of the grid holds a cb_feature checkbox, as setupFeatures builds
        // them.
        for (int i = 0; i < glFeatures.getChildCount(); i++) {
            ((CheckBox) glFeatures.getChildAt(i).findViewById(R.id.cb_feature)).setChecked(false);
        }

        selectedFeatures = new ArrayList<>();
        this.setProgressSeekBarDefault();
        updateSubTitle(hotelSearchResponse.getOnlyHotelsFiltersSizeInitial());
        rg.clearCheck();
        this.dialogController.setConfirmButtonEnabled(false);
        ((HotelsActivity) getActivity()).subTitleToDefault();
    }

    /**
     * Toggles a feature in or out of the selection; contains and remove rely on Feature's equals.
     */
    private void manageFeatureFilter(Feature feature) {
        if (selectedFeatures.contains(feature)) {
            selectedFeatures.remove(feature);
        } else {
            selectedFeatures.add(feature);
        }
    }

    public void applyFilters(boolean discard) {
        // With nothing checked the id is -1 and findViewById returns null, which leaves
        // contractType null.
        RadioButton rb = getView().findViewById(rg.getCheckedRadioButtonId());
        List<Hotel> filteredHotels;

        String contractType = rb != null && rb.getText() != null && !rb.getText().toString().isEmpty() ? rb.getText().toString() : null;
        HotelFilter hotelFilter = new HotelFilter(contractType, price, selectedFeatures);
        filteredHotels = hotelSearchResponse.getFilteredHotels(hotelFilter);
        // The subtitle shows the response's filtered count read right after this filtering call.
        updateSubTitle(hotelSearchResponse.getOnlyHotelsFiltersSize());
        if (discard) {
            // The dialog is closed first, then the host gets the filtered list and the filter that
            // produced it.
            this.dialogController.confirm(null);
            ((HotelsActivity) getActivity()).setUpAdapter(filteredHotels);
            ((HotelsActivity) getActivity()).setHotelFilter(hotelFilter);

            // When every available hotel still matches, the plain search message is used;
            // otherwise a short message is joined with the filtered count.
            if(hotelSearchResponse.getTotal_available() == hotelSearchResponse.getOnlyHotelsFiltersSize()){
                ((HotelsActivity) getActivity()).setSubTitle(getResources().getQuantityString(R.plurals.hotels_search_messages, hotelSearchResponse.getTotal_available(), hotelSearchResponse.getTotal_available()));
            }else{
                String subTile = getResources().getQuantityString(R.plurals.hotels_search_short_messages, hotelSearchResponse.getTotal_available(), hotelSearchResponse.getTotal_available()) +  getResources().getQuantityString(R.plurals.hotels_search_filters_messages, hotelSearchResponse.getOnlyHotelsFiltersSize(), hotelSearchResponse.getOnlyHotelsFiltersSize() );
                ((HotelsActivity) getActivity()).setSubTitle(subTile);
            }
        }

        // Confirm is enabled only if the price is below the maximum, a contract type is chosen, or
        // a feature is selected; this method never disables it again.
        if ((price == null || price.equals(hotelSearchResponse.getHighestDailyPrice())) && contractType == null && (selectedFeatures == null || selectedFeatures.size() <= 0)) {
            return;
        } else {
            this.dialogController.setConfirmButtonEnabled(true);
        }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        // Stored here for use in onActivityCreated and later; it must arrive before that callback.
        this.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        // The confirm button acts as clear, resetting every filter.
        clearFilters();
        return true;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        // if no hotels match the filters, show modal and do not close!
        if(totalValue != null && totalValue == 0 ){
            showModalNoFilters();
            return true;
        }else {
            // With matches present, this applies the filters, closes the dialog and returns false.
            applyFilters(true);
            return false;
        }
    }

    public void showModalNoFilters() {
        // The modal cannot be cancelled; the positive button only dismisses it, and the negative
        // one clears all filters.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ops)
                .setCancelable(false)
                .setMessage(R.string.no_hotels_by_filters_found)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearFilters();
                    }
                }).show();
    }
}
