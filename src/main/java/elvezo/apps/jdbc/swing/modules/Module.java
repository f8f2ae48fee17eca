package elvezo.apps.jdbc.swing.modules;

/**
 * Class which specifies a number of constants used to uniquely identify
 * modules.
 */
public interface Module {

  /**
   * Identifier for table modules. For every new table-like module a new
   * constant so be added to the interface Module, if its data model shall be
   * retrievable from the session data model.
   */
  public static final String TABLE = "tables";

  /**
   * Identifier for query modules. For every new query-like module a new
   * constant so be added to the interface Module, if its data model shall be
   * retrievable from the session data model.
   */
  public static final String QUERY = "queries";

}
