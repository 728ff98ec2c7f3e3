/*
 * Pins the behaviour of the validation and formatting helpers with fixed inputs. These cover CPF
 * check digits, input masks, Brazilian money parsing and formatting, strict birth dates, and the
 * two-way mapping between treatment and gender.
 */
package com.valvobex.candeiasandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the forms and the payment screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cpfCheckDigitsAndLength() {
        assertTrue(CpfUtils.isValidCPF("52998224725"));
        // Only the last check digit differs from the valid CPF above (5 becomes 4), and that alone
        // makes it invalid.
        assertFalse(CpfUtils.isValidCPF("52998224724"));
        assertFalse(CpfUtils.isValidCPF("5299822472"));
        assertFalse(CpfUtils.isValidCPF(null));
    }

    @Test
    public void masksFillThePatternAndLeaveFormattedInput() {
        assertEquals("529.982.247-25", Mask.mask(Mask.MaskType.CPF, "52998224725"));
        assertEquals("(71) 99876-5432", Mask.mask(Mask.MaskType.BR_PHONE, "71998765432"));
        // Partial input is masked only as far as the digits go: five digits of a CEP give
        // "41940-", with the separator added but nothing after it.
        assertEquals("41940-", Mask.mask(Mask.MaskType.CEP, "41940"));
        // Input that is already formatted comes back unchanged, not masked twice.
        assertEquals("529.982.247-25", Mask.mask(Mask.MaskType.CPF, "529.982.247-25"));
    }

    @Test
    public void brazilianAmountsAndCents() throws Exception {
        assertEquals(new BigDecimal("1234.56"), NumberUtils.parse("R$ 1.234,56"));
        // The digit string counts in cents: "123456" becomes 1234 reais and 56 centavos, shown as
        // "1.234,56".
        assertEquals("1.234,56", StringUtils.transformToCurrency("123456"));
    }

    @Test
    public void birthDatesAreStrictAndNotInAFutureYear() {
        assertTrue(DateUtils.isDateValid("29/02/2000"));
        // 29/02/2000 passes because 2000 is a leap year, while 31/02 is rejected, so dates are not
        // rolled over into March.
        assertFalse(DateUtils.isDateValid("31/02/2000"));
        // Any date in next year fails, whatever the day and month.
        assertFalse(DateUtils.isDateValid("01/01/" + (Calendar.getInstance().get(Calendar.YEAR) + 1)));
        assertEquals("2000-02-29", DateUtils.formatDate(DateUtils.brazilianStringDateToDate("29/02/2000"), "yyyy-MM-dd"));
        // A dd/MM/yyyy string passed to the database-format converter yields an empty string
        // rather than an exception.
        assertEquals("", DateUtils.stringDbDataToBrazilianStringDate("29/02/2000"));
    }

    @Test
    public void treatmentAndGenderMapBothWays() {
        assertEquals("feminino", StringUtils.getGender("Sra."));
        assertEquals("Sr.", StringUtils.getTreatment("masculino"));
        assertNull(StringUtils.getGender("tratamento"));
    }
}
