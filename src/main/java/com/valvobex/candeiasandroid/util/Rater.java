/*
 * Decides when to ask the user to rate the app and shows a three-choice dialog whose answer is
 * written back to the app_rater preferences. callRate first checks a stop flag. It then either
 * waits for a stored reminder date or, with no date, requires the booking or push flag to be
 * stored as false. show records the choice through the editor that callRate opened: rating or
 * declining stores the stop flag as false, and a reminder stores a date seven days ahead.
 */
package com.valvobex.candeiasandroid.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.valvobex.candeiasandroid.R;

import java.util.Calendar;
import java.util.Date;

public class Rater {

    /**
     * Keys of flags in the app_rater preferences; callRate treats a missing value as true.
     */
    public static final String BOOKING = "booking";
    public static final String PUSH = "push";

    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final String DATE_TO_CALL = "date_to_call";

    public static void callRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);

        // A missing flag counts as true, so only an explicitly stored false stops the dialog for
        // good.
        if (!prefs.getBoolean(DONT_SHOW_AGAIN, true)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        String dateToCall = prefs.getString(DATE_TO_CALL, "");

        // Without a reminder date, the dialog appears only when booking or push has been stored as
        // false; with both missing or true it stays hidden.
        if (dateToCall.isEmpty()) {
            boolean push = prefs.getBoolean(PUSH, true);
            boolean booking = prefs.getBoolean(BOOKING, true);

            if ((booking && push)) {
                return;
            }

            show(context, editor);
        } else {
            // A reminder date shows the dialog on that day or on any later day.
            Date date = DateUtils.setTimeToMidnight(DateUtils.brazilianStringDateToDate(prefs.getString(DATE_TO_CALL, "")));
            Date today = DateUtils.setTimeToMidnight(new Date());

            if (!today.before(date)) {
                show(context, editor);
            }
        }

    }

    private static void show(final Context context, final SharedPreferences.Editor editor) {
        // The dialog cannot be cancelled with back or an outside tap. Closing it always goes
        // through one of the three buttons, which records a choice when editor is present.
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_now_exclamation)
                .setCancelable(false)
                .setMessage(context.getResources().getString(R.string.are_u_enjoying_the_app))
                .setPositiveButton(R.string.rate_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.redirectToPlayStore(context);
                                dialog.dismiss();

                                if (editor != null) {
                                    editor.putBoolean(DONT_SHOW_AGAIN, false);
                                    editor.commit();
                                }
                            }
                        })
                .setNegativeButton(R.string.remind_me_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (editor != null) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Pressed on day D, this stores D+7 as dd/MM/yyyy, and
                                    // callRate shows the dialog again from D+7 on. From then on
                                    // the booking and push flags are no longer consulted.
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);

                                    editor.putBoolean(DONT_SHOW_AGAIN, true);
                                    editor.putString(DATE_TO_CALL, DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                                    editor.commit();
                                }
                            }
                        })
                .setNeutralButton(R.string.no_thanks,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (editor != null) {
                                    editor.putBoolean(DONT_SHOW_AGAIN, false);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }
}
