/*
 * Checks a Brazilian CPF number by recomputing both of its check digits with the mod-11 rule and
 * comparing them with the last two characters of the input.
 */
package com.valvobex.candeiasandroid.util;

public class CpfUtils {
    private static final int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * The weights are aligned to the right end of peso, so a 9-digit string uses weights 10 down
     * to 2 and a 10-digit string uses 11 down to 2. A remainder r gives 11 - r, and results of 10
     * or 11 become 0.
     */
    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        for (int i = str.length() - 1; i >= 0; i--) {
            int digito = Integer.parseInt(str.substring(i, i+1));
            soma += digito * peso[peso.length - str.length() + i];
        }
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    public static boolean isValidCPF(String cpf) {
        if ((cpf == null) || (cpf.length() != 11))
            return false;

        // A non-digit character makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        Integer digito1 = calcularDigito(cpf.substring(0, 9), pesoCPF);
        Integer digito2 = calcularDigito(cpf.substring(0, 9) + digito1, pesoCPF);
        return cpf.equals(cpf.substring(0, 9) + digito1.toString() + digito2.toString());
    }
}
