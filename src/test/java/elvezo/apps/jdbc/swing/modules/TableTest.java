/*
 * Exercises a Table frame through the running program: reading, sorting by header clicks, editing
 * cells, deleting and inserting rows and saving a table description into the session profile. Each
 * test starts a fresh database, logs in and opens CUSTOMER; helpers read the view's column in
 * display order and query the database over a separate connection, so a test can check both what
 * is shown and what was written. Actions that may open a modal dialog are queued with press or
 * invokeLater and answered through Gui.
 */
package elvezo.apps.jdbc.swing.modules;

import static elvezo.apps.jdbc.swing.Gui.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import elvezo.apps.jdbc.swing.AppPane;
import elvezo.apps.jdbc.swing.TableList;

/**
 * The jobs of a Table frame, opened from the table list as the program opens
 * it, on the CUSTOMER table (3 Zeta Bonn, 1 Alpha NULL, 2 Mia Köln), and on
 * ORDERS where a job needs equal rows or a date.
 */
public class TableTest {

  private String url;

  private JFrame frame;

  private AppPane pane;

  private Table table;

  private JTable view;

  @Before
  public void openCustomer() throws Exception {
    url = createDatabase();
    frame = start();
    pane = find(frame, AppPane.class);
    login(frame, url);
    open("CUSTOMER");
  }

  @After
  public void closeProgram() {
    stop(frame);
  }

  private List<Object> column(int index) {
    List<Object> values = new ArrayList<>();
    for (int row = 0; row < view.getRowCount(); row++) {
      values.add(view.getValueAt(row, index));
    }
    return values;
  }

  /**
   * A separate connection sees only what the program has made visible to others, so a match shows
   * the change reached the database.
   */
  private List<Object> database(String sql) throws Exception {
    List<Object> values = new ArrayList<>();
    try (Connection connection = DriverManager.getConnection(url, "sa", "");
         ResultSet result = connection.createStatement().executeQuery(sql)) {
      while (result.next()) {
        values.add(result.getObject(1));
      }
    }
    return values;
  }

  /**
   * Opens the table of three columns from the table list as the frame the
   * tests work on, once it is read.
   */
  private void open(String name) {
    // Counting frames first lets ORDERS be opened while CUSTOMER is still on the desktop.
    int frames = pane.getAllFrames().length;
    openTable(find(frame, TableList.class), name);
    waitUntil(() -> pane.getAllFrames().length == frames + 1);
    // Frames are matched by table name rather than by position on the desktop.
    for (JInternalFrame shown : pane.getAllFrames()) {
      if (((Table) shown).model.getTableName().equals(name)) {
        table = (Table) shown;
      }
    }
    view = find(table, JTable.class);
    // Both tables have three columns, so this waits until the read is finished and the columns are
    // built.
    waitUntil(() -> !table.model.isRetrievingData() && view.getColumnCount() == 3);
  }

  /**
   * Opens ORDERS, after writing the rows into it.
   */
  private void openOrders(String rows) throws Exception {
    if (rows != null) {
      try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
        connection.createStatement().execute("INSERT INTO ORDERS VALUES " + rows);
      }
    }
    open("ORDERS");
  }

  private JButton button(String text) {
    for (JButton button : all(table, JButton.class)) {
      if (button.getText().equals(text)) {
        return button;
      }
    }
    throw new AssertionError(text);
  }

  private void clickHeader(int column, List<Object> names) {
    JTableHeader header = view.getTableHeader();
    onEdt(() -> {
      Rectangle cell = header.getHeaderRect(column);
      header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                                          System.currentTimeMillis(), 0, cell.x + 5, 5, 1, false));
    });
    waitUntil(() -> column(1).equals(names) && !table.model.isRetrievingData());
  }

  /**
   * Types the text into the cell's editor and ends the edit, later on the
   * event dispatch thread, since a refused change opens an error dialog.
   */
  private void edit(int row, int column, String text) {
    // Queued rather than waited for: stopCellEditing may open a modal error dialog, which would
    // block invokeAndWait until answered.
    SwingUtilities.invokeLater(() -> {
      view.editCellAt(row, column);
      ((JTextField) view.getEditorComponent()).setText(text);
      view.getCellEditor().stopCellEditing();
    });
    // Returns once the queued edit has run or its dialog shows, as a modal dialog keeps handling
    // events.
    onEdt(() -> { });
  }

  private Properties profile(File file) throws Exception {
    Properties saved = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      saved.load(in);
    }
    return saved;
  }

  @Test
  public void readShowsTitleRowsAndHidesTheProgress() {
    assertEquals("Tabelle: CUSTOMER", table.getTitle());
    assertEquals(3, view.getColumnCount());
    assertEquals(3, view.getRowCount());
    assertTrue(column(1).containsAll(List.of("Zeta", "Alpha", "Mia")));
    JProgressBar bar = find(table, JProgressBar.class);
    assertFalse(bar.isVisible());
    assertFalse(find(bar.getParent(), JLabel.class).isVisible());
  }

  @Test
  public void headerClicksSortAscendingThenDescending() {
    // A first click on a column sorts ascending, a second descending, and a click on another
    // column starts ascending again.
    clickHeader(1, List.of("Alpha", "Mia", "Zeta"));
    clickHeader(1, List.of("Zeta", "Mia", "Alpha"));
    clickHeader(0, List.of("Alpha", "Mia", "Zeta"));
    assertEquals(List.of(1, 2, 3), column(0));
    // On CITY, Alpha's NULL comes first: ascending is NULL, Bonn, Köln, so names Alpha, Zeta, Mia;
    // descending reverses it to Mia, Zeta, Alpha.
    clickHeader(2, List.of("Alpha", "Zeta", "Mia"));
    assertNull(view.getValueAt(0, 2));
    clickHeader(2, List.of("Mia", "Zeta", "Alpha"));
  }

  @Test
  public void editWritesTheCellAndAnEmptiedNumberCellWritesNothing() throws Exception {
    // Rows are found by name, as the read order is not fixed.
    int mia = column(1).indexOf("Mia");
    edit(mia, 1, "Maria");
    assertEquals("Maria", view.getValueAt(mia, 1));
    assertEquals(List.of("Maria"), database("SELECT NAME FROM CUSTOMER WHERE ID = 2"));

    // An emptied ID cell is expected to write nothing, show no dialog and keep the stored 2.
    edit(mia, 0, "");
    assertFalse("the editor closes and the cell shows the stored value", view.isEditing());
    assertEquals(2, view.getValueAt(mia, 0));
    assertEquals(List.of(2), database("SELECT ID FROM CUSTOMER WHERE NAME = 'Maria'"));
    assertFalse(dialogShowing());

    // ID 1 belongs to Alpha, so the key clash must show an error and keep the row.
    edit(mia, 0, "1");
    assertTrue(message().length() > 0);
    assertEquals(2, view.getValueAt(mia, 0));
    assertEquals(List.of(2), database("SELECT ID FROM CUSTOMER WHERE NAME = 'Maria'"));
  }

  @Test
  public void deleteIsEnabledBySelectionAndDeletesTheSelectedRows() throws Exception {
    JButton delete = button("Zeile löschen");
    // Delete is off until rows are selected.
    assertFalse(delete.isEnabled());
    int zeta = column(1).indexOf("Zeta");
    int mia = column(1).indexOf("Mia");
    onEdt(() -> {
      view.addRowSelectionInterval(zeta, zeta);
      view.addRowSelectionInterval(mia, mia);
    });
    assertTrue(delete.isEnabled());
    // Clicked and waited for, as deleting the two rows is expected without a dialog.
    onEdt(delete::doClick);
    assertEquals(List.of("Alpha"), column(1));
    assertEquals(List.of("Alpha"), database("SELECT NAME FROM CUSTOMER"));
    onEdt(view::clearSelection);
    assertFalse(delete.isEnabled());

    // Two equal rows with no key: deleting one is expected to be refused with a message and to
    // keep both.
    openOrders("(7, 1, NULL), (7, 1, NULL)");
    onEdt(() -> view.setRowSelectionInterval(0, 0));
    press(button("Zeile löschen"));
    assertTrue(message().startsWith("More than one record"));
    assertEquals(2, view.getRowCount());
    assertEquals(List.of(2L), database("SELECT COUNT(*) FROM ORDERS"));
  }

  @Test
  public void insertAddsTheTypedRowCancelAndRefusedRowsChangeNothing() throws Exception {
    JButton insert = button("Zeile einfügen");
    press(insert);
    // The texts fill ID, NAME and CITY; the empty CITY becomes null and the new row is expected in
    // the fourth place.
    answer(0, "4", "Neu", "");
    assertEquals(4, view.getRowCount());
    assertEquals(List.of(4, "Neu"), List.of(view.getValueAt(3, 0), view.getValueAt(3, 1)));
    assertEquals(List.of("Neu"), database("SELECT NAME FROM CUSTOMER WHERE ID = 4 AND CITY IS NULL"));

    press(insert);
    // Cancel adds nothing; the repeated key 4 is refused with an error dialog, so both leave four
    // rows.
    answer(1, "5", "Abbruch", "");
    press(insert);
    answer(0, "4", "Doppelt", "");
    assertTrue(message().length() > 0);
    assertEquals(4, view.getRowCount());
    assertEquals(List.of(4L), database("SELECT COUNT(*) FROM CUSTOMER"));

    openOrders(null);
    press(button("Zeile einfügen"));
    // The date is typed in the default locale's short format, the one the record editor parses
    // with.
    answer(0, "8", "4", DateFormat.getDateInstance(DateFormat.SHORT).format(
        java.sql.Date.valueOf("2026-12-18")));
    assertEquals(1, view.getRowCount());
    assertEquals(List.of("2026-12-18"), database("SELECT CAST(SHIPPED AS VARCHAR) FROM ORDERS WHERE NR = 8"));
  }

  @Test
  public void saveDescribesTheTableInTheProfileFile() throws Exception {
    File file = File.createTempFile("profile", ".properties");
    file.delete();
    JButton save = button("Speichern");

    // The first save asks for a description and then, as the profile has no file yet, for the
    // file.
    press(save);
    answer(0, "Kunden");
    chooseFile(file);
    waitUntil(file::exists);
    Properties saved = profile(file);
    assertEquals("CUSTOMER", saved.getProperty("jdbcsession.tables.0.name"));
    assertEquals("Kunden", saved.getProperty("jdbcsession.tables.CUSTOMER.description"));
    assertNull(saved.getProperty("jdbcsession.password"));

    // The second save reuses the file, so no chooser opens and the wait is on the session
    // properties.
    press(save);
    answer(0, "Alle Kunden");
    waitUntil(() -> pane.getModel().getProperties().getProperty(
        "jdbcsession.tables.CUSTOMER.description").equals("Alle Kunden"));
    saved = profile(file);
    assertEquals("Alle Kunden", saved.getProperty("jdbcsession.tables.CUSTOMER.description"));
    // Saving the same table again adds no second table entry.
    assertNull(saved.getProperty("jdbcsession.tables.1.name"));

    press(save);
    // A cancelled description dialog leaves the profile unchanged.
    answer(1, "Verworfen");
    assertEquals("Alle Kunden", profile(file).getProperty("jdbcsession.tables.CUSTOMER.description"));
    file.delete();
  }

}
