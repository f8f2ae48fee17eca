/*
 * Shows the table names of the open session and turns a double click on one into a table module
 * request. AppPane reports login changes to it and is the listener of its requests, so the list is
 * filled and emptied only through login events.
 */
package elvezo.apps.jdbc.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import elvezo.apps.jdbc.swing.event.LoginEvent;
import elvezo.apps.jdbc.swing.event.LoginListener;
import elvezo.apps.jdbc.swing.event.ModuleRequestEvent;
import elvezo.apps.jdbc.swing.event.ModuleRequestListener;
import elvezo.apps.jdbc.swing.helpers.Helpers;
import elvezo.apps.jdbc.swing.modules.Module;

/**
 * The list of the session's tables. A double click on a table name requests
 * its table module.
 */
public class TableList extends JList implements LoginListener {

  private DefaultListModel names = new DefaultListModel();

  private ArrayList moduleRequestListeners = new ArrayList();

  public TableList() {
    setModel(names);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        // Only a double click with a selected name fires; a single click just selects.
        if ((event.getClickCount() == 2) && (getSelectedValue() != null)) {
          fireModuleRequested((String) getSelectedValue());
        }
      }
    });
  }

  public void addModuleRequestListener(ModuleRequestListener listener) {
    moduleRequestListeners.add(listener);
  }

  private void fireModuleRequested(String name) {
    ModuleRequestEvent event = new ModuleRequestEvent(this, Module.TABLE, name);
    for (int i = 0; i < moduleRequestListeners.size(); i++) {
      ((ModuleRequestListener) moduleRequestListeners.get(i)).moduleRequested(event);
    }
  }

  /**
   * Lists the tables of the session's current catalog and schema once the
   * login is completed, and empties the list on logout.
   */
  public void loginStatusChanged(LoginEvent event) {
    // Cleared on LOGOUT_EVENT, which AppPane fires before disposing frames and closing
    // connections; LOGIN_EVENT and LOGOUT_COMPLETED_EVENT are ignored.
    if (event.getType() == LoginEvent.LOGOUT_EVENT) {
      names.clear();
    }
    else if (event.getType() == LoginEvent.LOGIN_COMPLETED_EVENT) {
      // The source must be an AppPane whose model is already set, as createSession assigns it
      // before firing LOGIN_COMPLETED_EVENT.
      Connection connection = ((AppPane) event.getSource()).getModel().getReadConnection();
      // The pattern % matches every name and the type list leaves out views; on an error the names
      // read so far stay listed.
      try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(),
                                                                 connection.getSchema(), "%",
                                                                 new String[] {"TABLE"})) {
        while (tables.next()) {
          names.addElement(tables.getString("TABLE_NAME"));
        }
      }
      catch (SQLException e) {
        Helpers.showError(e);
      }
    }
  }

}
