/*
 * Checks the index orders ArraySorter returns for numbers, strings, dates and mixed objects, and
 * that invert reverses such an order.
 */
package elvezo.apps.jdbc.swing.modules.datamodels;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

/**
 * The order TableSorter applies: indices[i] is the old position of the value
 * that moves to position i.
 */
public class ArraySorterTest {

  @Test
  public void sortsAscendingStableWithNullsFirst() {
    // Both nulls come first in input order (1, 4). 1.5 and BigDecimal 1.50 are equal in value, so
    // they keep input order (2, 5). Then come 2 (index 3) and 3 (index 0).
    assertArrayEquals(new int[] {1, 4, 2, 5, 3, 0},
                      ArraySorter.sortNumbers(new Number[] {
                        Integer.valueOf(3), null, Double.valueOf(1.5), Long.valueOf(2), null,
                        new BigDecimal("1.50")}));
    // After the null, "B" comes before both "b" entries, which keep their input order (0, 3).
    assertArrayEquals(new int[] {2, 1, 0, 3},
                      ArraySorter.sortStrings(new String[] {"b", "B", null, "b"}));
    assertArrayEquals(new int[] {1, 2, 0},
                      ArraySorter.sortDates(new Date[] {
                        new Date(3000), new Timestamp(1000), new Date(2000)}));
  }

  @Test
  public void sortObjectsComparesNumbersByValueAndOthersByText() {
    // 9 coming before 10 shows the values are compared as numbers. As text, "10" would come first.
    assertArrayEquals(new int[] {0, 2, 1},
                      ArraySorter.sortObjects(new Object[] {null, Integer.valueOf(10), Integer.valueOf(9)}));
    // As text, "false" sorts before "true", so index 1 leads.
    assertArrayEquals(new int[] {1, 0},
                      ArraySorter.sortObjects(new Object[] {Boolean.TRUE, Boolean.FALSE}));
  }

  @Test
  public void invertReversesTheOrder() {
    // The result is the input read back to front, and an empty array stays empty.
    assertArrayEquals(new int[] {0, 2, 3, 1}, ArraySorter.invert(new int[] {1, 3, 2, 0}));
    assertArrayEquals(new int[0], ArraySorter.invert(new int[0]));
  }

}
