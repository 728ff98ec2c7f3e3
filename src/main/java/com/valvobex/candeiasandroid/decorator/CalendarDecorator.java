/*
 * A cell decorator for the times-square calendar. It resets each day number to the default
 * typeface and removes every cell outside the displayed month.
 */
package com.valvobex.candeiasandroid.decorator;

import android.graphics.Typeface;
import android.view.View;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class CalendarDecorator implements CalendarCellDecorator {

    @Override public void decorate(CalendarCellView cellView, final Date date) {
        cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT);
        // GONE rather than INVISIBLE, so cells of neighbouring months take no space in the grid.
        cellView.setVisibility(cellView.isCurrentMonth() ? View.VISIBLE : View.GONE);
    }
}
