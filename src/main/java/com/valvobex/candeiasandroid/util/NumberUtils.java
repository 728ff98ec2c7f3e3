/*
 * Parses a Brazilian-formatted number into a BigDecimal.
 */
package com.valvobex.candeiasandroid.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberUtils {

    public static BigDecimal parse(String string) throws ParseException {
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        if (nf instanceof DecimalFormat) {
            ((DecimalFormat)nf).setParseBigDecimal(true);
        }

        // Characters other than digits, periods and commas are dropped first, so '1.234,56' parses
        // as 1234.56.
        return (BigDecimal) nf.parse(string.replaceAll("[^\\d.,]",""));
    }
}
