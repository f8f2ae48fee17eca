package elvezo.apps.jdbc.swing.event;

import java.util.EventObject;

/**
 * LoginEvent class. 
 */
public class LoginEvent
  extends EventObject {

  /**
   * Type codes: 0 and 1 are login and logout, 2 and 3 mark their completion.
   */
  public static final int LOGIN_EVENT = 0;

  public static final int LOGOUT_EVENT = 1;

  public static final int LOGIN_COMPLETED_EVENT = 2;

  public static final int LOGOUT_COMPLETED_EVENT = 3;

  /**
   * The type of this event; one of the LOGIN and LOGOUT constants.
   */
  private int status = -1;

  /**
   * Create a new LoginEvent.
   */
  public LoginEvent(Object source, int type) {
    super(source);
    // The type is stored unchecked, so getType returns whatever int was passed, and the -1 default
    // is always overwritten.
    status = type;
  }

  /**
   * Return the type of this LoginEvent.
   * @return the type of this LoginEvent; one of the LOGIN and LOGOUT
   * constants.
   */
  public int getType() {
    return status;
  }

}
