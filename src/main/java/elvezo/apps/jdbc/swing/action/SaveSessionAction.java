/*
 * Writes the current session's properties to a file the user picks, in java.util.Properties text
 * format. fulfillMission stops quietly when there is no session model or the dialog returns no
 * file. It removes the password entry before storing and reports any exception through an error
 * dialog.
 */
package elvezo.apps.jdbc.swing.action;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import elvezo.apps.jdbc.swing.AppPane;
import elvezo.apps.jdbc.swing.data.SessionDataModel;
import elvezo.apps.jdbc.swing.helpers.Helpers;

public class SaveSessionAction extends Action {

  public SaveSessionAction(AppPane target) {
    super(target);
    putValue(NAME, ResourceBundle.getBundle(
                                               "elvezo/apps/jdbc/swing/i18n/actions"
                                           ).getString("save")
    );
    putValue(SHORT_DESCRIPTION, ResourceBundle.getBundle(
                                                            "elvezo/apps/jdbc/swing/i18n/actions"
                                                        ).getString("save.tip")
    );
    putValue(LONG_DESCRIPTION, ResourceBundle.getBundle(
                                                           "elvezo/apps/jdbc/swing/i18n/actions"
                                                       ).getString("save.tip.long")
    );
    putValue(SMALL_ICON, Helpers.getIcon(this.getClass(), "save16x16.gif"));
    putValue("LargeIcon", Helpers.getIcon(this.getClass(), "save32x32.gif"));
  }

  public void fulfillMission() {
    try {
      SessionDataModel session;
      // With no open session there is nothing to save, so no file dialog is shown.
      if ((session = getTarget().getModel()) == null) {
        return;
      }
      File file;
      if ((file = Helpers.showSaveFileDialog()) == null) {
        return;
      }
      Properties props = session.getProperties();
      // The password key is removed before storing, so the written file holds no
      // jdbcsession.password entry.
      props.remove("jdbcsession.password");
      // try-with-resources closes the stream even when store throws.
      try (FileOutputStream out = new FileOutputStream(file)) {
        props.store(out, "Do not modify; this file was created automatically!");
      }
    }
    catch (Exception e) {
      Helpers.showError(e);
    }
  }
}
