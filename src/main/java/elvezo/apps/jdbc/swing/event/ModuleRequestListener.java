package elvezo.apps.jdbc.swing.event;

import java.util.EventListener;

/**
 * Interface definition to handle module requests.
 */
public interface ModuleRequestListener
  extends EventListener {

  /**
   * Receives the requested module's type and name through the event.
   */
  public void moduleRequested(ModuleRequestEvent event);

}
