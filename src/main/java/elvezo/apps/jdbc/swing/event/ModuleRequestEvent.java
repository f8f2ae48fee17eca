package elvezo.apps.jdbc.swing.event;

import java.util.EventObject;

/**
 * This is the representation of an event that is dispatched whenever a module
 * of a certain fraction (table, query, ...) is requested.
 */
public class ModuleRequestEvent
  extends EventObject {

  /**
   * Used if a module request is done without specifying the module's name.
   */
  public static final String NO_NAME = "no module name";

  /**
   * The type of this event; this string will identify the kind of module which
   * was requested.
   */
  private String type;

  /**
   * The name of the requested module, which might be NO_NAME if no name was
   * specified.
   */
  private String moduleName;

  /**
   * Create a new ModuleRequestEvent.
   */
  public ModuleRequestEvent(Object source, String type, String moduleName) {
    // Both strings are stored as given. NO_NAME is not substituted here, so callers must pass it
    // themselves for an unnamed request.
    super(source);
    this.type = type;
    this.moduleName = moduleName;
  }

  /**
   * Return the module name being associated with this event or NO_NAME if no
   * name has been set.
   * @return the module name being associated with this event or NO_NAME if no
   * name has been set.
   */
  public String getModuleName() {
    return moduleName;
  }

  /**
   * Return a string describing the type of module which was requested by this
   * event.
   * @return a string describing the type of module which was requested by this
   * event.
   */
  public String getModuleType() {
    return type;
  }

}
