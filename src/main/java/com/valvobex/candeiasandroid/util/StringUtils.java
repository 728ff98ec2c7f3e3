/*
 * Formatting helpers for display text: two-digit padding, "R$" and pt-BR currency amounts, CPF and
 * CEP masks, decoding of backslash escapes, word capitalization, and a two-way mapping between the
 * titles "Sr."/"Sra." and the words "masculino"/"feminino". Every method is static and stateless,
 * and none of them calls another.
 */
package com.valvobex.candeiasandroid.util;

import android.util.Log;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * A one-character result gets a leading "0": 7 becomes "07", while 12 and -5 stay "12" and
     * "-5" because they are already two characters long. Any exception is logged and "0" is
     * returned.
     */
    public static String formatDisplayNumber(Integer integer) {
        try {
            String string = Integer.toString(integer);
            if (string.length() > 1) {

                return string;
            } else {

                return "0" + string;
            }
        } catch (Exception e) {
            Log.d("FORMAT_NUMBER_ERROR", e.getMessage());
            return "0";
        }
    }

    public static String doubleToStringDecimalFormat(Double value) {

        String amount;
        try {
            // DecimalFormat(String) uses the default locale's separators, so 1234.5 gives "R$
            // 1.234,50" in a pt-BR locale and "R$ 1,234.50" in an en-US locale. On an exception
            // the result is an empty string.
            DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
            amount = "R$ " + decimalFormat.format(value);
        } catch (Exception e) {
            Log.d("FORMAT_DECIMAL_ERROR", e.getMessage());
            amount = "";
        }

        return amount;
    }

    /**
     * The format pattern is applied with the default locale's symbols, and an invalid pattern
     * throws IllegalArgumentException.
     */
    public static String toDecimal(Double value, String format) {

        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(value);
    }

    public static String formatCPF(BigInteger cpf) {

        if (cpf == null){
            return null;
        }

        // The value is zero-padded to 11 digits before grouping 3.3.3-2, so 12345678901 gives
        // "123.456.789-01" and 123 gives "000.000.001-23".
        String cpfString = String.format(Locale.getDefault(), "%011d", cpf);
        Pattern pattern = Pattern.compile("(\\d{3})(\\d{3})(\\d{3})(\\d{2})");
        Matcher matcher = pattern.matcher(cpfString);
        return matcher.replaceAll("$1.$2.$3-$4");
    }

    public static String formatCEP(Integer cep) {

        String cepString = cep.toString();
        // The pattern needs five digits and then three, optionally joined by hyphens: 12345678
        // gives "12345-678", while a number with fewer than eight digits does not match and is
        // returned unchanged.
        Pattern pattern = Pattern.compile("^([\\d]{5})-*([\\d]{3})");
        Matcher matcher = pattern.matcher(cepString);
        return matcher.replaceAll("$1-$2");
    }

    public static String decodeUnicode(final String theString) {

        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /**
     * Trims the text, lowercases it and uppercases the first letter of each space-separated word,
     * so "  jOSÉ da SILVA" gives "José Da Silva". Null or empty input gives "". Any exception,
     * such as the empty word left between two adjacent spaces, returns the input unchanged.
     */
    public static String capitalize(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }

        try {
            String[] array = name.trim().toLowerCase().split(" ");
            StringBuilder stringBuilder = new StringBuilder();

            for (String value : array) {
                stringBuilder.append(Character.toUpperCase(value.charAt(0))).append(value.substring(1)).append(" ");
            }

            name = stringBuilder.toString().trim();
        } catch (Exception e) {
        }

        return name;
    }

    /**
     * Only the exact strings "Sr." and "Sra." map to a gender; anything else gives null, and a
     * null argument throws NullPointerException. getTreatment below does the reverse mapping.
     */
    public static String getGender(String treatment){
        if (treatment.equals("Sr.")){
            return "masculino";
        } else if (treatment.equals("Sra.")){
            return "feminino";
        } else{
            return null;
        }
    }

    public static String getTreatment(String gender){
        if (gender.equals("masculino")){
            return "Sr.";
        } else if (gender.equals("feminino")){
            return "Sra.";
        } else{
            return null;
        }
    }

    /**
     * Recebe de entrada um texto contendo um valor monetário em formato de centavos SEM casas decimais
     * e retorna o mesmo valor formatado como moeda nacional.
     * Exemplo de entrada: "1234" -> Saída -> "12,34".
     * @return Valor formatado monetariamente.
     */
    public static String transformToCurrency(String originalText) {
        // Non-numeric text throws NumberFormatException. After dividing by 100, the pt-BR currency
        // text is stripped of everything except digits, dots and commas, so "123456" becomes "R$
        // 1.234,56" and then "1.234,56".
        double parsed = Double.parseDouble(originalText);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        String formatted = formatter.format((parsed / 100));
        return formatted.replaceAll("[^\\d.,]","");
    }
}
