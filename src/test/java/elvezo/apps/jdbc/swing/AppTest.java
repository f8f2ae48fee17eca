/*
 * Drives the whole program through Gui as a user would, on a fresh in-memory database per test:
 * start, login, table list, opening a table, saving and closing the session. Button presses and
 * dialog answers run later on the event dispatch thread, so each check that follows an action
 * waits with waitUntil or for the next dialog.
 */
package elvezo.apps.jdbc.swing;

import static elvezo.apps.jdbc.swing.Gui.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import elvezo.apps.jdbc.swing.modules.Table;

/**
 * The session's jobs, run through the main window as a user runs them.
 */
public class AppTest {

  private JFrame frame;

  private AppPane pane;

  private TableList list;

  private String url;

  @Before
  public void startProgram() throws Exception {
    url = createDatabase();
    frame = start();
    pane = find(frame, AppPane.class);
    list = find(frame, TableList.class);
  }

  @After
  public void endProgram() {
    stop(frame);
  }

  @Test
  public void startShowsToolBarEmptyTableListAndDesktop() {
    // The three buttons are New, Close session and Save session, in that order, and toolBarButton
    // indexes them so.
    assertEquals(3, all(find(frame, AppToolBar.class), JButton.class).size());
    assertEquals(0, list.getModel().getSize());
    assertNotNull(pane);
    assertNull(pane.getModel());
  }

  @Test
  public void newSessionListsTablesAndAFailedLoginLeavesNoSession() {
    login(frame, url);
    // CUSTOMER comes before ORDERS since JDBC orders getTables results by name within one type and
    // schema.
    waitUntil(() -> list.getModel().getSize() == 2);
    assertEquals("CUSTOMER", list.getModel().getElementAt(0));
    assertEquals("ORDERS", list.getModel().getElementAt(1));

    press(toolBarButton(frame, 0));
    // Cancel returns before closeSession, so the old session stays.
    answer(1);
    assertNotNull("Cancel keeps the session", pane.getModel());

    // An empty URL first closes the running session, then fails to connect; the error dialog shows
    // and the list, emptied by the logout, stays empty.
    login(frame, "");
    assertTrue(message().length() > 0);
    assertNull(pane.getModel());
    assertEquals(0, list.getModel().getSize());

    press(toolBarButton(frame, 0));
    answer(0, url, "sa", "wrong");
    assertTrue(message().length() > 0);
    assertNull(pane.getModel());
  }

  @Test
  public void doubleClickOpensTheTableWithItsRows() {
    login(frame, url);
    openTable(list, "CUSTOMER");
    waitUntil(() -> pane.getAllFrames().length == 1
                    && ((Table) pane.getAllFrames()[0]).getTitle().endsWith("CUSTOMER")
                    && find(pane.getAllFrames()[0], JTable.class).getRowCount() == 3);
  }

  @Test
  public void saveSessionWritesUrlAndUserButNoPassword() throws Exception {
    login(frame, url);
    File file = File.createTempFile("session", ".properties");
    file.delete();

    press(toolBarButton(frame, 2));
    // With no file yet and the chooser cancelled, save writes nothing.
    chooseFile(null);
    assertFalse(file.exists());

    press(toolBarButton(frame, 2));
    chooseFile(file);
    waitUntil(file::exists);
    Properties saved = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      saved.load(in);
    }
    assertEquals(url, saved.getProperty("jdbcsession.url"));
    assertEquals("sa", saved.getProperty("jdbcsession.user"));
    // Save removes the password before storing.
    assertNull(saved.getProperty("jdbcsession.password"));
    file.delete();
  }

  @Test
  public void closeSessionClosesFramesConnectionsAndEmptiesTheList() throws Exception {
    login(frame, url);
    openTable(list, "CUSTOMER");
    waitUntil(() -> pane.getAllFrames().length == 1);
    Connection read = pane.getModel().getReadConnection();
    Connection write = pane.getModel().getWriteConnection();

    press(toolBarButton(frame, 1));
    waitUntil(() -> pane.getModel() == null);
    assertEquals(0, pane.getAllFrames().length);
    assertEquals(0, list.getModel().getSize());
    assertTrue(read.isClosed());
    assertTrue(write.isClosed());

    press(toolBarButton(frame, 1));
    // Without a session closeSession returns at once; dialogShowing flushes the event queue first
    // so the queued click has already run.
    assertFalse(dialogShowing());
    assertNull(pane.getModel());
  }

}
