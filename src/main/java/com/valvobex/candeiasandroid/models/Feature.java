/*
 * Hotel feature with a name and an icon code that is turned into display text on request.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;

public class Feature implements Serializable {
    private Integer id;
    private String name;
    private String unicode;

    public String getName() {
        return name;
    }

    /**
     * Prefixes a backslash and the letter u to the stored code and passes the result to
     * StringUtils.decodeUnicode; a null code is added as the text "null".
     */
    public String getUnicodeFormatted() {
        return StringUtils.decodeUnicode("\\u" + unicode);
    }
}
