/*
 * Defines an action that asks its target AppPane to create a new session, labelled from the
 * actions bundle and shown with class-relative icons.
 */
package elvezo.apps.jdbc.swing.action;

import java.util.ResourceBundle;

import elvezo.apps.jdbc.swing.AppPane;
import elvezo.apps.jdbc.swing.helpers.Helpers;

public class NewAction extends Action {

  public NewAction(AppPane target) {
    super(target);
    putValue(NAME,
      ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions").
                     getString("new"));
    putValue(SHORT_DESCRIPTION,
      ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions").
                             getString("new.tip"));
    putValue(LONG_DESCRIPTION,
      ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions").
                             getString("new.tip.long"));
    putValue(SMALL_ICON, Helpers.getIcon(this.getClass(), "new16x16.gif"));
    putValue("LargeIcon", Helpers.getIcon(this.getClass(), "new32x32.gif"));
  }

  public void fulfillMission() {
    // Any exception from createSession goes to the caller instead of an error dialog.
    getTarget().createSession();
  }

}
