/*
 * Lets the user pick the booking's responsible guest from a spinner inside a full-screen dialog.
 * It reads guests from the activity's selected contract and writes the choice back to the
 * activity. onDialogCreated must run before onActivityCreated, which uses the stored controller to
 * disable the confirm button and then feeds each responsible guest through updateResponsibleList,
 * with a placeholder first when there are several. Each call rebuilds the spinner adapter and
 * selection listener; the listener stores the chosen guest on the activity, marks that guest
 * selected in the contract list, restyles the "selected / max" counter and toggles the confirm
 * button. Discarding without a responsible guest sends the user back to the spinner.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BookActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.ContractPolicie;
import com.valvobex.candeiasandroid.models.Guest;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SelectResponsibleFragment extends Fragment implements CustomFullScreenDialogContent {

    /**
     * Set only through onDialogCreated; every later step that enables or disables the confirm
     * button depends on it.
     */
    private CustomFullScreenDialogController dialogController;
    private Spinner spinnerResponsible;
    private TextView tvResponsibleSelectedCount, tvTotalResponsible, tvSlashResponsible, tvMaxResponsible;
    private ImageView ivTotalResponsible;
    private LinearLayout llResponsibleInfo;
    private ContractPolicie mContractPolicie;
    private ArrayAdapter<String> adapter;
    /**
     * Responsible guests in spinner order; index i here matches item i of the adapter and key i of
     * the spinner map built from it.
     */
    private final List<Guest> responsibleGuests = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_responsible, container, false);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {
        dialogController = controller;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BookActivity or this cast fails. The views below are looked up on the
        // activity, so the layout inflated in onCreateView must already be attached to it.
        mContractPolicie = ((BookActivity) getActivity()).getContractSelected();
        spinnerResponsible = getActivity().findViewById(R.id.sp_spinner_responsible);
        llResponsibleInfo = getActivity().findViewById(R.id.ll_responsible_size_info);
        tvMaxResponsible = getActivity().findViewById(R.id.tv_max_responsible);
        // The counter reads "selected / max"; only one responsible is chosen, so max is fixed at 1
        // and the selected count starts at 0.
        tvMaxResponsible.setText(String.valueOf(1));
        tvResponsibleSelectedCount = getActivity().findViewById(R.id.tv_responsible_selected_count);
        tvResponsibleSelectedCount.setText(String.valueOf(0));
        ivTotalResponsible = getActivity().findViewById(R.id.iv_total_responsible);
        tvTotalResponsible = getActivity().findViewById(R.id.tv_total_responsible);
        tvSlashResponsible = getActivity().findViewById(R.id.tv_slash_responsible);

        // Confirm starts disabled and is re-enabled only when the activity already holds a
        // responsible guest from an earlier pick.
        dialogController.setConfirmButtonEnabled(false);

        if (((BookActivity) getActivity()).getResponsibleGuest() != null) {
            dialogController.setConfirmButtonEnabled(true);
        }

        if (mContractPolicie != null && mContractPolicie.getAll_guests() != null) {
            // A placeholder entry goes first only when more than one guest is responsible; with a
            // single responsible guest that guest is the only item. Example: guests A
            // (responsible), B, C (responsible) give a count of 2, so the list becomes
            // placeholder, A, C, and B is skipped by updateResponsibleList.
            if (sizeOfResponsibleGuests() > 1) {
                Guest firstGuest = new Guest();
                // A null id marks the placeholder, so its text is shown as written instead of
                // being capitalized.
                firstGuest.setId(null);
                firstGuest.setResponsible(true);
                firstGuest.setName("Selecione respons\u00e1vel da reserva");
                updateResponsibleList(firstGuest);
            }
            for (Guest guest: mContractPolicie.getAll_guests()) {
                updateResponsibleList(guest);
            }
        }

    }

    /**
     * Counts guests flagged responsible in the contract; returns 0 when the contract or its guest
     * list is null or the list is empty.
     */
    private Integer sizeOfResponsibleGuests() {
        Integer count = 0;
        if (mContractPolicie != null && mContractPolicie.getAll_guests() != null && !mContractPolicie.getAll_guests().isEmpty()){
            for(Guest guest: mContractPolicie.getAll_guests()) {
                if (guest.isResponsible()) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Guests not flagged responsible are ignored. A guest already in the list is removed and any
     * other is appended, so passing the same guest twice toggles it out again. After the change
     * the adapter, spinner map and listener are all rebuilt from scratch.
     */
    private void updateResponsibleList(Guest guest){
        if(!guest.isResponsible()){
            return;
        }
        if (responsibleGuests.contains(guest)) {
            responsibleGuests.remove(guest);
        } else {
            responsibleGuests.add(guest);
        }

        String[] itemsResponsible = new String[responsibleGuests.size()];
        final HashMap<Integer, Guest> spinnerMap = new HashMap<>();
        spinnerMap.put(0, new Guest());
        for(int i = 0; i < responsibleGuests.size(); i++) {
            spinnerMap.put(i, responsibleGuests.get(i));
            // Item text per position: the placeholder's text verbatim, and names of guests with an
            // id passed through StringUtils.capitalize.
            itemsResponsible[i] = responsibleGuests.get(i).getId() == null ? responsibleGuests.get(i).getName() : StringUtils.capitalize(responsibleGuests.get(i).getName());
        }

        adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, itemsResponsible);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerResponsible.setAdapter(adapter);

        // Restores an earlier choice: the position is found by the capitalized name, which matches
        // how item text is built above, and the counter is shown as satisfied.
        if (getActivity() != null && ((BookActivity) getActivity()).getResponsibleGuest() != null) {
            int spinnerPosition = adapter.getPosition(StringUtils.capitalize(((BookActivity) getActivity()).getResponsibleGuest().getName()));
            spinnerResponsible.setSelection(spinnerPosition);

            // Same success styling the listener applies below: count 1, light text, check icon
            // with its description, and a success-tinted background.
            tvResponsibleSelectedCount.setText(String.valueOf(1));
            tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
            tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));

            ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticLightest));
            ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
            ivTotalResponsible.setContentDescription(getResources().getString(R.string.success_responsible));

            llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
        }

        spinnerResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the spinner position through spinnerMap to a guest (position 2 in the example
            // above gives C) and hands it to the activity; the branch below then depends on what
            // the activity returns, not on the local value.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With the placeholder at position 0, the selected guest has a null id and is
                // stored as no responsible, so the alert branch below runs for it.
                Guest selectedGuest = spinnerMap.get(spinnerResponsible.getSelectedItemPosition());

                ((BookActivity) getActivity()).setResponsibleGuest(selectedGuest);

                if (((BookActivity) getActivity()).getResponsibleGuest() != null) {
                    // Only the guest whose id matches the chosen one is flagged selected in the
                    // contract list; all others are cleared.
                    for (Guest guest : mContractPolicie.getAll_guests()) {
                        if (guest.getId().equals(selectedGuest.getId())) {
                            guest.setSelected(true);
                        } else {
                            guest.setSelected(false);
                        }
                    }

                    tvResponsibleSelectedCount.setText(String.valueOf(1));
                    tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));
                    tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticLightest));

                    ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticLightest));
                    ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, getActivity().getTheme()));
                    ivTotalResponsible.setContentDescription(getResources().getString(R.string.success_responsible));

                    llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.success)));
                } else {
                    // Resets the counter to 0 with dark text, the alert icon and description, and
                    // a neutral background.
                    tvResponsibleSelectedCount.setText(String.valueOf(0));
                    tvTotalResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvResponsibleSelectedCount.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvSlashResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));
                    tvMaxResponsible.setTextColor(getResources().getColor(R.color.monochromaticDark));

                    ivTotalResponsible.setColorFilter(getContext().getResources().getColor(R.color.monochromaticDark));
                    ivTotalResponsible.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert, getActivity().getTheme()));
                    ivTotalResponsible.setContentDescription(getResources().getString(R.string.alert_responsible));

                    llResponsibleInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.monochromaticLight)));
                }
                // Keeps the confirm button in step with whether the activity now holds a
                // responsible guest.
                showHideConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Enables confirm only while the activity holds a responsible guest; requireNonNull throws if
     * the fragment is no longer attached.
     */
    private void showHideConfirmButton() {
        if (((BookActivity) Objects.requireNonNull(getActivity())).getResponsibleGuest() != null) {
            dialogController.setConfirmButtonEnabled(true);
        } else {
            dialogController.setConfirmButtonEnabled(false);
        }
    }

    /**
     * Pushes the current choice to the activity and returns false.
     */
    @Override public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        ((BookActivity) Objects.requireNonNull(getActivity())).updateResponsibleInfo();
        return false;
    }

    /**
     * Pushes the choice to the activity first. If there is still no responsible guest, it shows a
     * snackbar on the activity's main view, reopens the spinner for a pick and returns true;
     * otherwise it returns false.
     */
    @Override public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        ((BookActivity) Objects.requireNonNull(getActivity())).updateResponsibleInfo();
        if (((BookActivity) Objects.requireNonNull(getActivity())).getResponsibleGuest() == null) {
            Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.select_responsible_message, true);
            spinnerResponsible.performClick();
            return true;
        } else {
            return false;
        }
    }

}
