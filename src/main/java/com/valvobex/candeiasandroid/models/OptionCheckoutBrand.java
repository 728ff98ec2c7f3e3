package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;

/**
 * A card brand accepted by a checkout option, drawn with the icon font glyph given by unicode.
 */
public class OptionCheckoutBrand implements Serializable {
    private String name;
    private String unicode;

    public String getName() {
        return name;
    }

    public String getUnicodeFormatted() {
        return StringUtils.decodeUnicode("\\u" + unicode);
    }
}
