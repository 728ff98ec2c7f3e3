package com.valvobex.candeiasandroid.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class InputFilterMinMax  implements InputFilter {
    private static final String LOG_TAG = InputFilterMinMax.class.getName();
    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Number strings are parsed immediately; non-numeric input throws from the constructor.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Appends the new text to the existing text, so this assumes typing at the end.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
            Log.e(LOG_TAG, nfe.getMessage());
        }
        // Empty string rejects the edit; null above accepts it unchanged.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
