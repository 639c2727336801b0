/*
 * Pins the behavior of the static helpers in Util and Digest: CPF and CNPJ check digits,
 * calendar-day arithmetic, lenient number parsing with a caller-given fallback, text normalization
 * and the MD5 hex form. Each test puts valid input beside edge cases such as altered digits, wrong
 * length, empty text and null.
 */
package br.com.sollarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.sollarix.libs.Digest;

/**
 * Rules of the static helpers the screens and the sync rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void cpfAndCnpjCheckDigits() {
        // The same valid CPF passes with and without its mask; the next three alter the second
        // check digit, the first check digit and a body digit.
        assertTrue(Util.isValidSocialCode("529.982.247-25"));
        assertTrue(Util.isValidSocialCode("52998224725"));
        assertFalse(Util.isValidSocialCode("529.982.247-24"));
        assertFalse(Util.isValidSocialCode("529.982.247-15"));
        assertFalse(Util.isValidSocialCode("529.982.237-25"));
        // equal digits pass the modulo-11 sums, but are no CPF
        assertFalse(Util.isValidSocialCode("111.111.111-11"));
        // Ten digits, one short of a CPF, fail, and null gives false instead of throwing.
        assertFalse(Util.isValidSocialCode("5299822472"));
        assertFalse(Util.isValidSocialCode(null));

        assertTrue(Util.isValidCorporateCode("11.222.333/0001-81"));
        assertFalse(Util.isValidCorporateCode("11.222.333/0001-82"));
        assertFalse(Util.isValidCorporateCode("11.222.333/0001-71"));
        assertFalse(Util.isValidCorporateCode("11.222.334/0001-81"));
        // All zeros is rejected, and an eleven-digit CPF is no CNPJ.
        assertFalse(Util.isValidCorporateCode("00.000.000/0000-00"));
        assertFalse(Util.isValidCorporateCode("52998224725"));
    }

    @Test
    public void dateSpanAndDaysBetweenCountCalendarDays() {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        Calendar early = Calendar.getInstance();
        early.add(Calendar.DAY_OF_MONTH, -1);
        early.set(Calendar.HOUR_OF_DAY, 0);
        early.set(Calendar.MINUTE, 1);

        // getDateSpan(n) gives the date n days from today as yyyy-MM-dd; late and early only
        // supply today's and yesterday's date to format.
        assertEquals(ymd.format(late.getTime()), Util.getDateSpan(0));
        assertEquals(ymd.format(early.getTime()), Util.getDateSpan(-1));
        Calendar month = Calendar.getInstance();
        month.add(Calendar.DAY_OF_MONTH, 30);
        assertEquals(ymd.format(month.getTime()), Util.getDateSpan(30));

        // late is today 23:59 and early yesterday 00:01, 47 h 58 min apart, one calendar day; the
        // sign follows argument order, positive when the first date is later.
        assertEquals(1, Util.daysBetween(late.getTime(), early.getTime()));
        assertEquals(-1, Util.daysBetween(early.getTime(), late.getTime()));
        // late and now fall on the same day, so 0; a null date also gives 0 instead of throwing.
        assertEquals(0, Util.daysBetween(late.getTime(), Calendar.getInstance().getTime()));
        assertEquals(0, Util.daysBetween(null, late.getTime()));
    }

    @Test
    public void numberParsingFallsBack() {
        // Blanks around the digits are ignored; "4x", empty text and null fall back to the given
        // default.
        assertEquals(42, Util.parseInteger(" 42 ", 0));
        assertEquals(7, Util.parseInteger("4x", 7));
        assertEquals(7, Util.parseInteger("", 7));
        assertEquals(-1, Util.parseInteger(null, -1));

        // A lone comma is read as the decimal point; with both marks, as in "1,234.50", the comma
        // is a thousands separator.
        assertEquals(12.5, Util.parseDouble("12,5", 0), 1e-9);
        assertEquals(12.5, Util.parseDouble("12.5", 0), 1e-9);
        assertEquals(1234.5, Util.parseDouble("1,234.50", 0), 1e-9);
        assertEquals(-3, Util.parseDouble("abc", -3), 1e-9);
        assertEquals(-3, Util.parseDouble(null, -3), 1e-9);
    }

    @Test
    public void validStringDropsAccentsQuotesAndExtraBlanks() {
        // Accents are stripped, the apostrophe and double quote dropped, tabs, newlines and runs
        // of blanks collapsed to one space and the ends trimmed, while letter case is kept.
        assertEquals("Sao Joao DAvila, acucar", Util.setValidString("  São  João\t D'Ávila,\n açúcar \"  "));
        assertNull(Util.setValidString(null));
    }

    @Test
    public void md5IsTheLowercaseHexTheServerStores() {
        // The MD5 of "1234" as 32 lower-case hex digits, the form RepresentanteDAOTest stores as
        // the password.
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", Digest.getMD5("1234"));
    }
}
