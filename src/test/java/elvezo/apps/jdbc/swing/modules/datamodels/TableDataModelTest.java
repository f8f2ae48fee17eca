/*
 * Tests TableDataModel's constructor checks, how it handles a table that cannot be read, and
 * insertLine's row-width check, against a freshly created database.
 */
package elvezo.apps.jdbc.swing.modules.datamodels;

import static elvezo.apps.jdbc.swing.Gui.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * The data model's error paths.
 */
public class TableDataModelTest {

  @Test
  public void rejectsAMissingOrEmptyTableName() {
    // A null name and an empty name fail with different exception types.
    assertThrows(NullPointerException.class, () -> new TableDataModel(null, null, null));
    assertThrows(IllegalArgumentException.class, () -> new TableDataModel(null, null, ""));
  }

  @Test
  public void aTableThatCannotBeReadIsShownAsErrorAndKeptAsWarning() throws Exception {
    try (Connection connection = DriverManager.getConnection(createDatabase(), "sa", "")) {
      TableDataModel model = new TableDataModel(connection, connection, "MISSING");
      // The error naming the table is already set when the constructor returns.
      assertTrue(message().contains("MISSING"));
      // Rows load asynchronously, so the warning and the row count are checked only once retrieval
      // has finished.
      waitUntil(() -> !model.isRetrievingData());
      assertTrue(model.getWarnings().contains("MISSING"));
      assertEquals(0, model.getRowCount());
    }
  }

  @Test
  public void insertLineRefusesARowOfTheWrongWidth() throws Exception {
    try (Connection connection = DriverManager.getConnection(createDatabase(), "sa", "")) {
      TableDataModel model = new TableDataModel(connection, connection, "CUSTOMER");
      waitUntil(() -> model.getRowCount() == 3 && !model.isRetrievingData());
      // A two-value row does not match CUSTOMER's width, so it is refused and the count stays at
      // 3.
      assertThrows(IllegalArgumentException.class, () -> model.insertLine(new Object[] {4, "Neu"}));
      assertEquals(3, model.getRowCount());
    }
  }

}
