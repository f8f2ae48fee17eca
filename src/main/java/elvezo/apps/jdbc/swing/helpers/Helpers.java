package elvezo.apps.jdbc.swing.helpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helpers shared by the program's windows, actions and data models.
 */
public class Helpers {

  /**
   * The main window, parent of the program's dialogs.
   */
  private static Container topLevelContainer;

  /**
   * Return the image resource of the given name that lies beside the class.
   */
  public static ImageIcon getIcon(Class owner, String name) {
    return new ImageIcon(owner.getResource(name));
  }

  /**
   * Shows the exception in an error dialog over the main window. Called from
   * another thread, the dialog is shown on the event dispatch thread.
   */
  public static void showError(final Exception e) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          showError(e);
        }
      });
      return;
    }
    String message = e.getMessage();
    JOptionPane.showMessageDialog(topLevelContainer,
                                  message == null ? e.toString() : message,
                                  "Fehler", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Return the main window, parent of the program's dialogs.
   */
  public static Container getTopLevelContainer() {
    return topLevelContainer;
  }

  /**
   * Set the main window, parent of the program's dialogs.
   */
  public static void setTopLevelContainer(Container container) {
    topLevelContainer = container;
  }

  /**
   * Lets the user choose a file to save to.
   * @return the chosen file, or null when the dialog was cancelled.
   */
  public static File showSaveFileDialog() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showSaveDialog(topLevelContainer) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return chooser.getSelectedFile();
  }

  public static void setCursor(Component component, Cursor cursor) {
    component.setCursor(cursor);
  }

  /**
   * Converts the text to a number of the given class; a column class that is
   * Number itself yields a BigDecimal.
   * @return the number, or null when the text is no number.
   */
  public static Number convertToNumber(String text, Class numberClass) {
    try {
      if (numberClass == Number.class) {
        return new BigDecimal(text.trim());
      }
      return (Number) numberClass.getConstructor(String.class).newInstance(text.trim());
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Parses the text with the short date format of the locale.
   * @return the date, or null when the text does not parse.
   */
  public static Date convertToDate(String text, Locale locale) {
    try {
      return DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(text);
    }
    catch (ParseException e) {
      return null;
    }
  }

}
