/*
 * Hosts an autocomplete text field as the content of a full-screen dialog, and once the host
 * activity exists it focuses the field and raises the soft keyboard. The dialog hands its
 * controller in through onDialogCreated, and the item click handler later confirms through that
 * stored controller, so onDialogCreated must run before any suggestion is picked. Picking a
 * suggestion first passes the chosen entry to the host activity, then confirms the dialog with a
 * bundle that holds the field's text under DESTINATION_VALUE. Both dialog button handlers only
 * return false.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelAvailabilitySearchActivity;
import com.valvobex.candeiasandroid.adapters.AutoCompleteNativeAdapter;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;

import java.util.ArrayList;

public class AutoCompleteNativeFragment extends Fragment implements CustomFullScreenDialogContent {

    private static final String LOG_TAG = AutoCompleteNativeFragment.class.getCanonicalName();

    /**
     * Bundle key for the field's text as it stands at the moment of the pick, returned on confirm.
     */
    public static final String DESTINATION_VALUE = "DESTINATION_VALUE";

    private AutoCompleteTextView autoCompleteTextView;
    private CustomFullScreenDialogController dialogController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_native_autocomplete, container, false);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {
        // Kept so the item click listener can confirm the dialog through it.
        dialogController = controller;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is only non-null after onCreateView has returned, and onActivityCreated runs
        // after that.
        autoCompleteTextView =  getView().findViewById(R.id.autoComplete);

        // Focus is requested first so that the keyboard shown next is attached to this field.
        autoCompleteTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);

        // The adapter is given an empty list, and no entries are added to it here.
        AutoCompleteNativeAdapter adapter =  new AutoCompleteNativeAdapter(getActivity(),
                new ArrayList <AutocompleteEntry>());

        autoCompleteTextView.setAdapter(adapter);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                                    long rowId) {
                Object item = parent.getItemAtPosition(position);
                // Items that are not AutocompleteEntry instances are ignored, and the dialog stays
                // open.
                if (item instanceof  AutocompleteEntry) {
                    AutocompleteEntry autocompleteEntry = (AutocompleteEntry) item;
                    Bundle result = new Bundle();
                    result.putString(DESTINATION_VALUE, autoCompleteTextView.getText().toString());

                    ((HotelAvailabilitySearchActivity)getActivity()).setAutocompleteEntry(autocompleteEntry);

                    // The activity already holds the entry at this point, while the result bundle
                    // carries only the text.
                    AutoCompleteNativeFragment.this.dialogController.confirm(result);
                }
            }
        });
     }

}
