/*
 * Formats character strings against fixed '#' patterns. mask does this once on demand, and the
 * TextWatcher that insert returns does it continuously while the user types. Both paths first
 * strip separators with unmask. They then copy input characters into the '#' slots in order and
 * copy every other pattern character literally, stopping at the first slot with no input left. The
 * watcher remembers the last text it saw, so it reformats only when the text grows.
 */
package com.valvobex.candeiasandroid.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    public enum MaskType {
        CPF("###.###.###-##"),
        BIRTHDATE("##/##/####"),
        CREDIT_CARD("#### #### #### ####"),
        BR_PHONE("(##) #####-####"),
        LANDLINE_BR_PHONE("(##) ####-####"),
        CEP("#####-###"),
        NONE("##############"),
        MEMBER_CARD_FORMAT("#### #### ####");

        final String mask;
        MaskType(String mask) {
            this.mask = mask;
        }

        String getMask() {
            return this.mask;
        }
    }

    /**
     * Removes only periods, hyphens, slashes, parentheses and spaces; letters and other symbols
     * pass through and fill '#' slots like digits.
     */
    private static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "")
                .replaceAll("[ ]", "").replaceAll("[)]", "");
    }

    public static String mask(MaskType maskType, String str) {
        StringBuilder maskedStr = new StringBuilder(str);
        // Input that already holds a period is returned unchanged. Otherwise, with CPF and input
        // 123, the pattern yields 123, then appends the period that comes before the next empty
        // slot, and stops, giving '123.'. Characters beyond the last slot are dropped.
        if (!str.contains(".")) {
            String tempStr = unmask(str);
            maskedStr = new StringBuilder();
            char[] chars = maskType.getMask().toCharArray();
            int count = 0;
            for (char m : chars) {
                if (m != '#') {
                    maskedStr.append(m);
                } else {
                    try {
                        maskedStr.append(tempStr.charAt(count));
                        count++;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }

        return maskedStr.toString();
    }

    public static TextWatcher insert(final MaskType maskType, final EditText ediTxt) {
        return new TextWatcher() {
            // isUpdating swallows the single onTextChanged call caused by the watcher's own
            // setText, recording its result as lastText instead of reformatting it again.
            boolean isUpdating;
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str;

                if (isUpdating) {
                    isUpdating = false;
                    lastText = s.toString();
                    return;
                }

                // Deletions and same-length edits are left alone so the user can erase separators;
                // only growth is reformatted.
                if (s.toString().isEmpty() || s.toString().length() <= lastText.length()) {
                    lastText = s.toString();
                } else {
                    str = unmask(s.toString());
                    String mask = "";

                    char[] chars = maskType.getMask().toCharArray();
                    int count2 = 0;

                    for (char m : chars) {
                        if (m != '#') {
                            mask += m;
                        } else {
                            try {
                                mask += str.charAt(count2);
                                count2++;
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }

                    isUpdating = true;
                    ediTxt.setText(mask);
                    ediTxt.setSelection(mask.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}

        };
    }
}
