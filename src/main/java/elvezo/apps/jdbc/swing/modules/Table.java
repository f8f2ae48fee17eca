package elvezo.apps.jdbc.swing.modules;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import elvezo.apps.jdbc.swing.AppPane;
import elvezo.apps.jdbc.swing.helpers.Helpers;
import elvezo.apps.jdbc.swing.modules.datamodels.TableDataModel;

/**
 * This is a specially customized JInternalFrame that displays a table. Up
 * to now it can read all data of the table and display it. It does sorting when
 * the column label is clicked, and it can save the table description into a
 * profile file.
 */

public class Table extends JInternalFrame implements Module {

  /**
   * The data model of the displayed table.
   */
  TableDataModel model = null;

  /**
   * The JTable which will be used within.
   */
  private JTable table = null;

  /**
   * The label which will indicate what is happening while the table is read.
   */
  private JLabel infoLabel;

  /**
   * Here a reading bar will be displayed, while the table is read.
   */
  private JProgressBar bar;

  /**
   * The panel that will contain the reading bar and the indicator label.
   */
  private JPanel info;

  /**
   * A button which can be used to delete selected lines.
   */
  private JButton deleter;

  /**
   * Instantiate a new table instance.
   * @param model The data model which contains all needed information about
   * the table to be displayed. There are table view is showing right now will
   * be filled from this model; as sorting or any other changes are affecting
   * the model, it is accessible from the table.
   */
  public Table(TableDataModel model) {
    // The frame is resizable, closable, maximizable and iconifiable. The title is set again below
    // with the table name.
    super(ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/administration").
                   getString("table"), true, //resizable
                                        true, //closable
                                        true, //maximizable
                                        true//iconifiable
            );
    this.model = model;
    setFrameIcon(Helpers.getIcon(this.getClass(), "tables.gif"));
    // The title is the bundle's "table" label directly followed by the table name, with no
    // separator added.
    setTitle(ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/administration").getString("table")
        + model.getTableName());
    setOpaque(false);
    // init must run before pack, so that the preferred size is computed from the finished content
    // pane.
    init();
    pack();
    setVisible(true);
  }

  /**
   * Another convenience constructor, which instantiates a table data model and
   * passes it to the "real" constructor.
   * @see TableDataModel
   */
  public Table(
                  Connection readableConnection, Connection writableConnection,
                  String name)
  {
    // Builds the data model from a read connection, a write connection and the table name.
    this(new TableDataModel(readableConnection, writableConnection, name));
  }

  /**
   * Initialize the contents of this frame before it becomes visible.
   */
  protected void init() {
    // place a JScrollPane with a JTable in the frame
    table = new JTable();
    // Auto-resize is off, so columns keep their widths and wide tables scroll horizontally.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JTableHeader header = table.getTableHeader();
    header.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        JTableHeader header = (JTableHeader) event.getSource();
        // A header click sorts by that column. The x position is mapped to the column, and its
        // header text, not its index, is passed to the model as the sort key. A click right of the
        // last column hits no column and sorts nothing.
        int x = event.getPoint().x;
        TableColumnModel columnModel = header.getColumnModel();
        int index = columnModel.getColumnIndexAtX(x);
        if (index < 0) {
          return;
        }
        TableColumn column = columnModel.getColumn(index);
        String columnName = column.getHeaderValue().toString();
        model.doSort(columnName);
      }
    });
    JScrollPane tableView = new JScrollPane(table);
    // This sets the preferred size of the scrolled table area before pack.
    tableView.setPreferredSize(new Dimension(400, 250));
    JPanel cPane = new JPanel(new GridLayout(1, 1));
    cPane.add(tableView);
    cPane.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle(
                                                                                 "elvezo/apps/jdbc/swing/i18n/administration"
                                                                             ).
                                                                                getString(
                                                                                   "table")));

    // place a label and a JProgressBar for status indication at the bottom,
    // inside a JPanel
    info = new JPanel(new GridLayout(1, 2));
    infoLabel = new JLabel(ResourceBundle.getBundle(
                                                       "elvezo/apps/jdbc/swing/i18n/administration"
                                                   ).getString("reading_table:"));
    info.add(infoLabel);
    // The range 0..100 is only initial; BarUpdater resets the maximum to the record count on every
    // change.
    bar = new JProgressBar(0, 100);
    info.add(bar);
    info.setBorder(BorderFactory.createCompoundBorder(
                                                         BorderFactory.createEtchedBorder(),
                                                         BorderFactory.
                                                            createEmptyBorder(
                                                               5, 5, 5, 5)));
    model.addChangeListener(new BarUpdater());

    // add buttons to the right side of the table frame
    JPanel buttons = new JPanel(new GridLayout(0, 1));
    JButton button = new JButton(ResourceBundle.getBundle(
                                                             "elvezo/apps/jdbc/swing/i18n/administration"
                                                         ).getString("save"));
    button.setMnemonic('S');
    buttons.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        save();
      }
    });
    deleter = new JButton(ResourceBundle.getBundle(
                                                      "elvezo/apps/jdbc/swing/i18n/administration"
                                                  ).getString("delete_row"));
    deleter.setActionCommand("DELETE");
    deleter.setMnemonic('l');
    // Delete starts disabled; DeleteEnabler enables it only while rows are selected.
    deleter.setEnabled(false);
    deleter.addActionListener(new LineDeleter());
    buttons.add(deleter);
    button = new JButton(ResourceBundle.getBundle(
                                                     "elvezo/apps/jdbc/swing/i18n/administration"
                                                 ).getString("insert_row"));
    button.setMnemonic('e');
    button.addActionListener(new LineInserter());
    buttons.add(button);
    JPanel outerButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    outerButtons.add(buttons);
    JPanel all = new JPanel(new BorderLayout(5, 5));
    all.add(cPane, BorderLayout.CENTER);
    all.add(outerButtons, BorderLayout.EAST);
    all.add(info, BorderLayout.SOUTH);
    setContentPane(all);
    table.setModel(model);
    table.getSelectionModel().addListSelectionListener(new DeleteEnabler());
    // CursorSwitch shows a wait cursor while the model is retrieving data.
    model.addChangeListener(new CursorSwitch());
  }

  /**
   * This method will be called whenever the save button was hit. It will add
   * the table's name and its description to the project file. The user is
   * queried for a table description; if the table is already listed in the
   * project file, its description is being replaced. Otherwise the table is
   * newly entered (and the table list in the properties file is incremented).
   */
  public void save() {
    String name = model.getTableName();
    Object[] names = extractTableNames();

    boolean doAgain = true;
    String description = JOptionPane.showInputDialog(Helpers.getTopLevelContainer(),
                                                     ResourceBundle.getBundle(
                                                        "elvezo/apps/jdbc/swing/i18n/administration"
                                                     ).getString("description"),
                                                     ResourceBundle.getBundle(
                                                        "elvezo/apps/jdbc/swing/i18n/administration"
                                                     ).getString("save_as"),
                                                     JOptionPane.QUESTION_MESSAGE);
    // Cancelling the dialog returns null and leaves the properties untouched. An empty string is
    // still saved as the description.
    if (description == null) {
      return;
    }
    boolean alreadyThere = false;
    for (int i = 0; i < names.length; i++) {
      if (((String) names[i]).equals(name)) {
        alreadyThere = true;
        break;
      }
    }
    // Assumes the frame's parent is an AppPane whose session model holds the profile properties.
    Properties props = ((AppPane) this.getParent()).getModel().getProperties();
    if (!alreadyThere) {
      // A new name goes to the next index, which equals the number of listed tables. For example,
      // with indices 0..2 present it is stored under jdbcsession.tables.3.name.
      props.put("jdbcsession.tables." + names.length + ".name", name);
    }
    // The description is keyed by table name, not by index, so it is set or replaced whether or
    // not the name was new. For example: jdbcsession.tables.ORDERS.description.
    props.put("jdbcsession.tables." + name + ".description", description);
    // Saving goes through the session model; failures are shown to the user and not thrown.
    try {
      ((AppPane) this.getParent()).getModel().save();
    }
    catch (Exception exc) {
      Helpers.showError(exc);
    }
  }

  /**
   * This will extract the names of all tables, that are noted in the project
   * file so far. It will do so by searching for them in the properties loaded
   * with the session's data model.
   * @return An array with all the names of tables, that are existant within
   * the session's profile file.
   */
  private Object[] extractTableNames() {
    ArrayList array = new ArrayList(20);
    Properties props = ((AppPane) this.getParent()).getModel().getProperties();
    String property;
    // Indices are read from 0 upward, stopping at the first missing name, so entries after a gap
    // are not returned.
    for (int index = 0;
         (property = props.getProperty("jdbcsession.tables." + index + ".name")) != null; index++) {
      array.add(property);
    }
    return array.toArray();
  }

  /**
   * This method delivers the current Table object. This object will be
   * necessary for the inner classes and their methods to display dialogs that
   * change their cursor appearance.
   * @return This Table Object, which represents the table this object is
   * displaying.
   */
  private JInternalFrame getInstance() {
    // Lets inner listeners reach the frame, since "this" inside them is the listener.
    return this;
  }

  /**
   * This class represents a listener which will be added to the table's data
   * model, and will update the progress bar and the description label while the
   * table is being read.
   */
  private class BarUpdater
        implements ChangeListener {
    /**
     * This method will be invoked, if the table has changed its state. If this
     * method was fired, the bar's content will be updated and if reading is
     * going on, the label's text will change, depending on what is being done
     * right now (assessing the table size or reading data).
     * @param e The event that was fired, not used at the moment.
     */
    public void stateChanged(ChangeEvent e) {
      // The maximum is reset on each change so the bar follows the current record count.
      bar.setMaximum(model.getNumberOfRecords());
      bar.setValue(model.getNumberOfRecordsRead());
      // Bar and label hide once the table size is known and the bar is full. For example, 500 of
      // 500 gives 1.0, and an empty table (0 of 0) hides them as well.
      if (!model.isAssessingTableSize() &&
            !(bar.getPercentComplete() < 1)) {
        bar.setVisible(false);
        infoLabel.setVisible(false);
        info.repaint(0);
      }
      else {
        bar.setVisible(true);
        // The label shows whether the table size is still being estimated or data is being read.
        if (model.isAssessingTableSize()) {
          infoLabel.setText("Schätze Tabellengröße ...");
        }
        else {
          infoLabel.setText("Lese Tabellendaten ...");
        }
        infoLabel.setVisible(true);
      }
    }
  }

  /**
   * This class implements a ChangeListener. It will be added to the model, and
   * will switch the mouse pointer when reading of data starts or stops. The
   * table will set a new (busy) cursor throughout the table view panel.
   */
  private class CursorSwitch
        implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      // A null model yields the default cursor.
      if ((model != null) && model.isRetrievingData()) {
        Helpers.setCursor(getInstance(), Cursor.getPredefinedCursor(Cursor.
              WAIT_CURSOR));
      }
      else {
        Helpers.setCursor(getInstance(), Cursor.getDefaultCursor());
      }
    }
  }

  /**
   * This class represents a listener that will enable the delete button as soon
   * as a line is being selected in the table.
   */
  private class DeleteEnabler
        implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent event) {
      // Delete stays enabled exactly while the selection is non-empty.
      deleter.setEnabled(!((ListSelectionModel) event.getSource()).
                         isSelectionEmpty());
    }
  }

  /**
   * This class implements an action listener that will ask the model to delete
   * all lines from the underlying table, that have been selected in the view
   * panel.
   */
  private class LineDeleter
        implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // The selected row indices of the view are passed to the model unchanged.
      model.deleteLines(table.getSelectedRows());
    }
  }

  /**
   * This class implements an action listener that will let the user enter a
   * new record in a SingleRecordEditor and then ask the model to insert it
   * into the table.
   */
  private class LineInserter
        implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      SingleRecordEditor editor = new SingleRecordEditor(model.getColumnNames(),
                                                         model.getColumnClasses());
      // The record is inserted only when the editor reports a proper close; otherwise the entered
      // data is dropped.
      if (editor.isProperlyClosed()) {
        try {
          model.insertLine(editor.getData());
        }
        catch (SQLException e) {
          // Insert failures are shown to the user, and the frame stays open.
          Helpers.showError(e);
        }
      }

    }
  }
}
