package elvezo.apps.jdbc.swing;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import elvezo.apps.jdbc.swing.helpers.Helpers;

/**
 * Drives the program as a user would: starts it, presses its buttons and
 * answers its dialogs.
 */
public class Gui {

  private static int databases = 0;

  /**
   * Creates a new in-memory H2 database with the CUSTOMER and ORDERS tables
   * and returns its JDBC URL.
   */
  public static String createDatabase() throws Exception {
    String url = "jdbc:h2:mem:test" + (++databases) + ";DB_CLOSE_DELAY=-1";
    try (Connection connection = DriverManager.getConnection(url, "sa", "");
         Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40))");
      statement.execute("INSERT INTO CUSTOMER VALUES (3, 'Zeta', 'Bonn'), (1, 'Alpha', NULL), (2, 'Mia', 'Köln')");
      statement.execute("CREATE TABLE ORDERS(NR INT, CUSTOMER INT, SHIPPED DATE)");
    }
    return url;
  }

  /**
   * Starts the program through App.main and returns its main window.
   */
  public static JFrame start() {
    Container old = Helpers.getTopLevelContainer();
    App.main(new String[0]);
    waitUntil(() -> Helpers.getTopLevelContainer() != old
                    && Helpers.getTopLevelContainer().isShowing());
    return (JFrame) Helpers.getTopLevelContainer();
  }

  /**
   * Presses New in the tool bar and logs in with the URL, user "sa" and an
   * empty password.
   */
  public static void login(JFrame frame, String url) {
    press(toolBarButton(frame, 0));
    answer(0, url, "sa", "");
  }

  /**
   * Double-clicks the table's name in the table list, once it is listed.
   */
  public static void openTable(TableList list, String name) {
    waitUntil(() -> ((DefaultListModel) list.getModel()).contains(name));
    onEdt(() -> {
      list.setSelectedValue(name, false);
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                        0, 5, 5, 2, false));
    });
  }

  /**
   * Closes the session and the main window, without ending the program.
   */
  public static void stop(JFrame frame) {
    onEdt(() -> {
      try {
        find(frame, AppPane.class).closeSession();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
      frame.dispose();
    });
  }

  public static JButton toolBarButton(JFrame frame, int index) {
    return all(find(frame, AppToolBar.class), JButton.class).get(index);
  }

  /**
   * Clicks the button later on the event dispatch thread, so that a modal
   * dialog it opens does not block the test.
   */
  public static void press(JButton button) {
    SwingUtilities.invokeLater(button::doClick);
  }

  /**
   * Waits for the option dialog, types the texts into its fields in order and
   * presses its option button of that index (0 is OK, 1 is Cancel).
   */
  public static void answer(int option, String... texts) {
    JDialog dialog = dialog();
    onEdt(() -> {
      List<JTextField> fields = all(dialog, JTextField.class);
      for (int i = 0; i < texts.length; i++) {
        fields.get(i).setText(texts[i]);
      }
      all(find(dialog, JOptionPane.class), JButton.class).get(option).doClick();
    });
    waitUntil(() -> !dialog.isShowing());
  }

  /**
   * Waits for the option dialog, returns its message and presses OK.
   */
  public static String message() {
    JDialog dialog = dialog();
    String message = String.valueOf(find(dialog, JOptionPane.class).getMessage());
    answer(0);
    return message;
  }

  /**
   * Waits for the file chooser and chooses the file, or cancels when it is
   * null.
   */
  public static void chooseFile(File file) {
    JDialog dialog = dialog();
    JFileChooser chooser = find(dialog, JFileChooser.class);
    onEdt(() -> {
      if (file == null) {
        chooser.cancelSelection();
      }
      else {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
    waitUntil(() -> !dialog.isShowing());
  }

  /**
   * Waits for a dialog to show and returns it.
   */
  public static JDialog dialog() {
    JDialog[] found = new JDialog[1];
    waitUntil(() -> {
      for (Window window : Window.getWindows()) {
        if ((window instanceof JDialog) && window.isShowing()) {
          found[0] = (JDialog) window;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  public static boolean dialogShowing() {
    onEdt(() -> { });
    for (Window window : Window.getWindows()) {
      if ((window instanceof JDialog) && window.isShowing()) {
        return true;
      }
    }
    return false;
  }

  public static <T> T find(Container root, Class<T> type) {
    List<T> found = all(root, type);
    return found.isEmpty() ? null : found.get(0);
  }

  public static <T> List<T> all(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : root.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(all((Container) child, type));
      }
    }
    return found;
  }

  public static void onEdt(Runnable runnable) {
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Waits up to 20 seconds for the condition, checked on the event dispatch
   * thread after the events queued before it.
   */
  public static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    boolean[] met = new boolean[1];
    while (System.currentTimeMillis() < end) {
      onEdt(() -> met[0] = condition.getAsBoolean());
      if (met[0]) {
        return;
      }
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    fail("condition not met in time");
  }

}
