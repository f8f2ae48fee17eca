package elvezo.apps.jdbc.swing.modules;

import java.awt.GridLayout;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import elvezo.apps.jdbc.swing.helpers.Helpers;

/**
 * A modal dialog over the main window in which the user enters one record,
 * one labelled text field per column. The constructor returns when the dialog
 * is closed.
 */
public class SingleRecordEditor extends JPanel {

  private JTextField[] fields;

  private Class[] columnClasses;

  /**
   * True only when the dialog was closed with OK.
   */
  private boolean properlyClosed;

  public SingleRecordEditor(String[] columnNames, Class[] columnClasses) {
    super(new GridLayout(0, 2, 5, 5));
    this.columnClasses = columnClasses;
    fields = new JTextField[columnNames.length];
    for (int i = 0; i < fields.length; i++) {
      add(new JLabel(columnNames[i]));
      fields[i] = new JTextField(20);
      add(fields[i]);
    }
    properlyClosed = JOptionPane.showConfirmDialog(Helpers.getTopLevelContainer(), this,
                                                   ResourceBundle.getBundle(
                                                      "elvezo/apps/jdbc/swing/i18n/administration"
                                                   ).getString("insert_row"),
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
  }

  public boolean isProperlyClosed() {
    return properlyClosed;
  }

  /**
   * Return one value per column, in column order: null for an empty field,
   * else the text converted to the column's class.
   */
  public Object[] getData() {
    Object[] data = new Object[fields.length];
    for (int i = 0; i < fields.length; i++) {
      String text = fields[i].getText();
      if (text.length() == 0) {
        continue;
      }
      if (Number.class.isAssignableFrom(columnClasses[i])) {
        data[i] = Helpers.convertToNumber(text, columnClasses[i]);
      }
      else if (Date.class.isAssignableFrom(columnClasses[i])) {
        data[i] = Helpers.convertToDate(text, Locale.getDefault());
      }
      else if (columnClasses[i] == Boolean.class) {
        data[i] = Boolean.valueOf(text);
      }
      else {
        data[i] = text;
      }
    }
    return data;
  }

}
