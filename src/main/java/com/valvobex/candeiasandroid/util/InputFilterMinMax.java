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
            // Deletions are accepted as before so the field can always be cleared.
            if (start == end)
                return null;
            // Builds the text as it would be after the edit, wherever it happens.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input) || canReachRange(input))
                return null;
        } catch (NumberFormatException nfe) {
            Log.e(LOG_TAG, nfe.getMessage());
        }
        // Empty string rejects the edit; null above accepts it unchanged.
        return "";
    }

    private boolean canReachRange(int value) {
        // True if typing more digits after value can still give a number in range.
        long lo = Math.min(min, max);
        long hi = Math.max(min, max);
        long span = 1;
        for (int k = 1; k <= 9; k++) {
            span *= 10;
            long from = value >= 0 ? (long) value * span : (long) value * span - span + 1;
            long to = from + span - 1;
            if (from <= hi && to >= lo)
                return true;
        }
        return false;
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
