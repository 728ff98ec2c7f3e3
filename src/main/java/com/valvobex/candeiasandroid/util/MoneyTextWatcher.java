/*
 * Keeps an EditText formatted as a currency amount while the user types, and rejects amounts above
 * a maximum. beforeTextChanged snapshots the formatted current text and the cursor position.
 * onTextChanged reformats the new digits and restores the snapshot when the value exceeds max. It
 * then moves the cursor by the change in length.
 */
package com.valvobex.candeiasandroid.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MoneyTextWatcher implements TextWatcher {

    private final EditText editText;
    private String lastAmount = "";
    private final Double max;
    private final Double min;
    private int lastCursorPosition = -1;

    public MoneyTextWatcher(EditText editText, double min, double max) {
        this.editText = editText;
        this.min = min;
        this.max = max;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(lastAmount)) {
            String cleanString = clearCurrencyToNumber(s.toString());

            try {
                String newText = StringUtils.transformToCurrency(cleanString);
                double value = NumberUtils.parse(newText).doubleValue();
                if (value > this.max) {
                    editText.setText(lastAmount);
                    return;
                }
                // The listener is detached around setText so the formatted text does not re-enter
                // this method.
                editText.removeTextChangedListener(this);
                editText.setText(newText);
                editText.setSelection(newText.length());
                editText.addTextChangedListener(this);
                // Ajuste a posição do cursor corretamente
                if (lastCursorPosition != lastAmount.length() && lastCursorPosition != -1) {
                    // A cursor that was not at the end keeps its place relative to the text. With
                    // an old text of 8 characters, cursor 3 and a new text of 9 characters, it
                    // moves to 4, clamped to the bounds of the new text.
                    int lengthDiff = newText.length() - lastAmount.length();
                    int newCursorPosition = Math.max(0, lastCursorPosition + lengthDiff);
                    newCursorPosition = Math.min(newText.length(), newCursorPosition);
                    editText.setSelection(newCursorPosition);
                }
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String string = s.toString();
        if (!string.equals("")) {
            // Empty text leaves the previous snapshot and cursor position in place.
            lastAmount = StringUtils.transformToCurrency(clearCurrencyToNumber(string));
            // Salve a posição atual do cursor antes de alterar o texto
            lastCursorPosition = editText.getSelectionStart();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Não é necessário alterar a posição do cursor aqui
    }

    /**
     * \D already covers every listed character, so the result keeps digits only: 1.234,56 becomes
     * 123456, and null becomes empty.
     */
    private static String clearCurrencyToNumber(String string) {
        return string != null ? string.replaceAll("[\\D$,. ]", "") : "";
    }
}
