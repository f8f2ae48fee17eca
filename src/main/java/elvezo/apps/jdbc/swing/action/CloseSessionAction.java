/*
 * Defines an action that closes the session of its target AppPane. The constructor fills the
 * label, tooltips and two icons from the actions bundle and class-relative GIF files, and
 * fulfillMission asks the target to close its session, showing any exception in an error dialog.
 */
package elvezo.apps.jdbc.swing.action;

import java.util.ResourceBundle;

import elvezo.apps.jdbc.swing.AppPane;
import elvezo.apps.jdbc.swing.helpers.Helpers;

public class CloseSessionAction extends Action {

  public CloseSessionAction(AppPane target) {
    super(target);
    putValue(
              NAME,
              ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions")
                  .getString("close")
          );
    putValue(
              SHORT_DESCRIPTION,
              ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions")
                  .getString("close.tip")
          );
    putValue(
              LONG_DESCRIPTION,
              ResourceBundle.getBundle("elvezo/apps/jdbc/swing/i18n/actions")
                  .getString("close.tip.long")
          );
    putValue(SMALL_ICON, Helpers.getIcon(
                                            this.getClass(), "exit16x16.gif"
                                        )
    );
    // AppToolBar reads the "LargeIcon" entry to give its button the 32-pixel image instead of
    // text.
    putValue("LargeIcon", Helpers.getIcon(
                                            this.getClass(), "exit32x32.gif"
                                        )
    );
  }

  protected void fulfillMission() {
    try {
      AppPane target = getTarget();
      // With no target the action does nothing.
      if (target != null) {
        target.closeSession();
      }
    }
    catch (Exception e) {
      Helpers.showError(e);
    }
  }
}
