package elvezo.apps.jdbc.swing.event;

import java.util.EventListener;

/**
 * Interface definition to handle login status changes.
 */
public interface LoginListener
      extends EventListener {

  /**
   * Method called by event sources of this type to register changes of the
   * connection status.
   * @param event a LoginEvent object indicating the new login status.
   */
  public void loginStatusChanged(LoginEvent event);

}
