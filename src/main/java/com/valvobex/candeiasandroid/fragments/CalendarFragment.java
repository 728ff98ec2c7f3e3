/*
 * Shows a date-range picker inside a full-screen dialog and hands the chosen range back to the
 * hosting HotelAvailabilitySearchActivity. The dialog controller arrives through onDialogCreated
 * and must be set before onActivityCreated, because the setup already enables or disables its
 * confirm button. Setup reads any earlier selection from the activity, fills the header labels
 * from it and then configures the picker. Each tap re-checks the selection size, refreshes the
 * labels and toggles confirm. Confirming writes the picker's current selection back to the
 * activity.
 */
package com.valvobex.candeiasandroid.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.HotelAvailabilitySearchActivity;
import com.valvobex.candeiasandroid.decorator.CalendarDecorator;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends BackableFragment implements CustomFullScreenDialogContent{

    private static final String LOG_TAG = CalendarFragment.class.getName();
    private CustomFullScreenDialogController dialogController;
    /**
     * Picker shared by setup, the date listener, the label helper and onConfirmClick, which reads
     * its selection on confirm.
     */
    private CalendarPickerView calendar;
    private TextView startDate;
    private TextView endDate;
    /**
     * Starts empty but is replaced by the activity's stored list during setup.
     */
    private List<Date> selectedDates = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The labels and the picker are looked up in the activity's view tree, not in this
        // fragment's own view.
        startDate = getActivity().findViewById(R.id.tv_start_date);
        endDate = getActivity().findViewById(R.id.tv_end_date);
        // Despite the names, nextYear holds the current moment and lastYear is moved one year
        // ahead, so the selectable range runs from now to one year from now.
        Calendar nextYear = Calendar.getInstance();
        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, 1);
        calendar = getActivity().findViewById(R.id.calendar_view_fragment);
        DefaultDayViewAdapter defaultDayViewAdapter = new DefaultDayViewAdapter();
        calendar.setCustomDayView(defaultDayViewAdapter);
        // Reusing the activity's list lets a reopened dialog show the range picked last time.
        selectedDates = ((HotelAvailabilitySearchActivity) getActivity()).getSelectedDatesFragment();

        // With nothing stored there is no range yet, so confirm stays off until the user picks
        // one.
        if(selectedDates.size() > 0) {
            customizedTitleWithSelectedDates(selectedDates);
        }else{
            dialogController.setConfirmButtonEnabled(false);
        }

        // DateFormatSymbols weekday arrays are indexed by Calendar.SUNDAY (1) to SATURDAY (7),
        // with an unused entry at 0, so the loop starts at 1 and keeps slot 0 empty; each name
        // becomes its upper-cased first letter, for example "Monday" becomes "M".
        String[] weekDaysRaw = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        String[] weekDaysClean = new String[weekDaysRaw.length+1];
        weekDaysClean[0] = "";
        for(int i = 1; i<weekDaysRaw.length; i++){
            weekDaysClean[i] = String.valueOf(weekDaysRaw[i].charAt(0)).toUpperCase();
        }

        calendar.setDecorators(Collections.singletonList(new CalendarDecorator()));
        try {
            // The picker is limited to the range above, uses a pt-BR locale, lets the user pick a
            // range, uses the one-letter weekday headers and marks the stored dates; a failure
            // here is only logged, so the picker keeps whatever state it had.
            calendar.init(nextYear.getTime(), lastYear.getTime(), new Locale("pt", "BR"))
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .setShortWeekdays(weekDaysClean)
                    .withSelectedDates(selectedDates);
        }catch (Exception e){
            Log.d(LOG_TAG, e.getMessage());
        }
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Confirm is switched off on every tap and only switched back on below once a full
                // range exists.
                dialogController.setConfirmButtonEnabled(false);
                // A range spanning more than 30 days shows a notice and rebuilds the picker with
                // only today selected, which discards the oversized range.
                if(calendar.getSelectedDates().size() > 30) {
                    try {
                        Utility.showInfoSnackbar(getActivity().findViewById(R.id.main), R.string.period_lass_than_30_days, true);
                        calendar.init(nextYear.getTime(), lastYear.getTime(), new Locale("pt", "BR"))
                                .setShortWeekdays(weekDaysClean)
                                .withSelectedDate(new Date())
                                .inMode(CalendarPickerView.SelectionMode.RANGE);
                    }catch (Exception e){
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
                customizedTitleWithSelectedDates(calendar.getSelectedDates());
                // One selected date is only the start of a range, so confirm needs at least two, a
                // start and an end.
                if(calendar.getSelectedDates().size() > 1 ){
                    dialogController.setConfirmButtonEnabled(true);
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

    }

    /**
     * The count is read from the picker, not from the argument. With one date, the start label is
     * set and the end label is cleared. Otherwise the first and last list entries become start and
     * end; callers pass only non-empty lists, since get(0) fails on an empty one.
     */
    private void customizedTitleWithSelectedDates(List<Date> selectedDates) {
        if (calendar.getSelectedDates().size() == 1) {
            startDate.setText(DateUtils.formatDateToCalendarViewPattern(selectedDates.get(0)));
            endDate.setText(null);
        } else {
            startDate.setText(DateUtils.formatDateToCalendarViewPattern(selectedDates.get(0)));
            endDate.setText(DateUtils.formatDateToCalendarViewPattern(selectedDates.get(selectedDates.size() - 1)));
        }
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        // The Bundle stays empty; the result travels by storing the picker's selection in the
        // activity before the dialog is confirmed.
        Bundle result = new Bundle();
        ((HotelAvailabilitySearchActivity)getActivity()).setSelectedDatesFragment(calendar.getSelectedDates());
        dialogController.confirm(result);
        return true;
    }

    @Override
    public void onBackButtonPressed() {
        // The system back action closes the dialog the same way as discarding it.
        dialogController.discard();
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        // Returns false for discard with no further handling.
        return false;
    }
}
