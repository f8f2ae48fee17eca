/*
 * Checks the two text conversions used for typed values: each returns an object of the requested
 * kind, or null on input it cannot parse.
 */
package elvezo.apps.jdbc.swing.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The conversions behind an edited cell and a typed record.
 */
public class HelpersTest {

  @Test
  public void convertToNumberGivesTheColumnsClassOrNull() {
    assertEquals(Integer.valueOf(42), Helpers.convertToNumber(" 42", Integer.class));
    assertEquals(Double.valueOf(1.5), Helpers.convertToNumber("1.5", Double.class));
    assertEquals(new BigDecimal("12.30"), Helpers.convertToNumber("12.30", Number.class));
    // The Integer constructor rejects a decimal; the exception is caught and yields null.
    assertNull(Helpers.convertToNumber("1.5", Integer.class));
    assertNull(Helpers.convertToNumber("zwölf", Number.class));
  }

  @Test
  public void convertToDateParsesTheLocalesShortFormatOrGivesNull() {
    Calendar date = Calendar.getInstance();
    date.setTime(Helpers.convertToDate("17.12.26", Locale.GERMANY));
    assertEquals(17, date.get(Calendar.DAY_OF_MONTH));
    assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
    // The US short format expects slashes, so the dotted German form does not parse.
    assertNull(Helpers.convertToDate("17.12.26", Locale.US));
    assertNull(Helpers.convertToDate("morgen", Locale.GERMANY));
  }

}
