package elvezo.apps.jdbc.swing;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import elvezo.apps.jdbc.swing.action.Action;

/**
 * An extension to JToolBar, which allows actions to be added directly. The
 * action is not added itself, it is rather asked for some icons and names and
 * then a regular, button-based tool bar is set up with these data.
 */

public class AppToolBar extends JToolBar {

  public AppToolBar(int orientation) {
    super(orientation);
  }

  /**
   * Adds the action as an icon-only button: the large icon replaces the text, and the short
   * description becomes the tooltip.
   */
  public void add(Action action) {
    JButton button = super.add(action);
    button.setIcon((Icon)action.getValue("LargeIcon"));
    button.setText(null);
    button.setToolTipText((String)action.getValue(Action.SHORT_DESCRIPTION));
  }

}
