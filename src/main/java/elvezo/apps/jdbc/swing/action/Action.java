package elvezo.apps.jdbc.swing.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import elvezo.apps.jdbc.swing.AppPane;

/**
 * The base of the program's actions. Each action works on a target pane, and
 * performing it runs its mission.
 */
public abstract class Action extends AbstractAction {

  /**
   * The pane this action works on.
   */
  private AppPane target;

  public Action(AppPane target) {
    this.target = target;
  }

  /**
   * Return the pane this action works on.
   */
  public AppPane getTarget() {
    return target;
  }

  public void actionPerformed(ActionEvent event) {
    fulfillMission();
  }

  /**
   * Does what the action is meant to do.
   */
  protected abstract void fulfillMission();

}
