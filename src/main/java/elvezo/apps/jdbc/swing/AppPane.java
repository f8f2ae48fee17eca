package elvezo.apps.jdbc.swing;

import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import elvezo.apps.jdbc.swing.data.SessionDataModel;
import elvezo.apps.jdbc.swing.event.LoginEvent;
import elvezo.apps.jdbc.swing.event.LoginListener;
import elvezo.apps.jdbc.swing.event.ModuleRequestEvent;
import elvezo.apps.jdbc.swing.event.ModuleRequestListener;
import elvezo.apps.jdbc.swing.helpers.Helpers;
import elvezo.apps.jdbc.swing.modules.Module;
import elvezo.apps.jdbc.swing.modules.Table;

/**
 * The desktop on which the modules of the open session are shown. It opens
 * and closes the session and tells its LoginListeners about it.
 */
public class AppPane extends JDesktopPane implements ModuleRequestListener {

  /**
   * The open session, or null.
   */
  private SessionDataModel model = null;

  private ArrayList loginListeners = new ArrayList();

  public void addLoginListener(LoginListener listener) {
    loginListeners.add(listener);
  }

  private void fireLoginStatusChanged(int type) {
    LoginEvent event = new LoginEvent(this, type);
    for (int i = 0; i < loginListeners.size(); i++) {
      ((LoginListener) loginListeners.get(i)).loginStatusChanged(event);
    }
  }

  /**
   * Return the open session's data model, or null when no session is open.
   */
  public SessionDataModel getModel() {
    return model;
  }

  /**
   * Asks for JDBC URL, user and password and opens a new session with them,
   * after closing the open one. Cancel does nothing; a failed login is shown
   * and leaves no session.
   */
  public void createSession() {
    ResourceBundle bundle = ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/administration");
    JTextField url = new JTextField(30);
    JTextField user = new JTextField(30);
    JPasswordField password = new JPasswordField(30);
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.add(new JLabel(bundle.getString("url")));
    fields.add(url);
    fields.add(new JLabel(bundle.getString("user")));
    fields.add(user);
    fields.add(new JLabel(bundle.getString("password")));
    fields.add(password);
    if (JOptionPane.showConfirmDialog(Helpers.getTopLevelContainer(), fields,
                                      bundle.getString("login"),
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return;
    }
    Properties properties = new Properties();
    properties.setProperty(SessionDataModel.URL, url.getText());
    properties.setProperty(SessionDataModel.USER, user.getText());
    properties.setProperty(SessionDataModel.PASSWORD, new String(password.getPassword()));
    try {
      closeSession();
      fireLoginStatusChanged(LoginEvent.LOGIN_EVENT);
      model = new SessionDataModel(properties);
      fireLoginStatusChanged(LoginEvent.LOGIN_COMPLETED_EVENT);
    }
    catch (SQLException e) {
      Helpers.showError(e);
    }
  }

  /**
   * Closes the open session with its frames and connections; without a
   * session it does nothing.
   */
  public void closeSession() throws SQLException {
    if (model == null) {
      return;
    }
    fireLoginStatusChanged(LoginEvent.LOGOUT_EVENT);
    JInternalFrame[] frames = getAllFrames();
    for (int i = 0; i < frames.length; i++) {
      frames[i].dispose();
    }
    try {
      model.close();
    }
    finally {
      model = null;
      fireLoginStatusChanged(LoginEvent.LOGOUT_COMPLETED_EVENT);
    }
  }

  /**
   * Opens the requested table in a new frame on this pane.
   */
  public void moduleRequested(ModuleRequestEvent event) {
    if (Module.TABLE.equals(event.getModuleType()) && (model != null)) {
      add(new Table(model.getReadConnection(), model.getWriteConnection(),
                    event.getModuleName()));
    }
  }

}
