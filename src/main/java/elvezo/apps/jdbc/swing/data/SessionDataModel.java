package elvezo.apps.jdbc.swing.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import elvezo.apps.jdbc.swing.helpers.Helpers;

/**
 * One open session: its properties and its two JDBC connections, one to read
 * and one to write. The properties are saved into the session's profile file.
 */
public class SessionDataModel {

  public static final String URL = "jdbcsession.url";

  public static final String USER = "jdbcsession.user";

  public static final String PASSWORD = "jdbcsession.password";

  /**
   * The session's properties; table descriptions are put into them as well.
   */
  private Properties properties;

  private Connection readConnection;

  private Connection writeConnection;

  /**
   * The profile file; asked for on the first save.
   */
  private File file = null;

  /**
   * Opens the session's connections with the URL, user and password of the
   * properties.
   */
  public SessionDataModel(Properties properties) throws SQLException {
    this.properties = properties;
    readConnection = connect();
    writeConnection = connect();
  }

  private Connection connect() throws SQLException {
    return DriverManager.getConnection(properties.getProperty(URL),
                                       properties.getProperty(USER),
                                       properties.getProperty(PASSWORD));
  }

  /**
   * Return the session's properties themselves, not a copy.
   */
  public Properties getProperties() {
    return properties;
  }

  public Connection getReadConnection() {
    return readConnection;
  }

  public Connection getWriteConnection() {
    return writeConnection;
  }

  /**
   * Writes the properties, less the password, to the profile file. The first
   * save asks for the file; nothing is saved when that dialog is cancelled.
   */
  public void save() throws IOException {
    if ((file == null) && ((file = Helpers.showSaveFileDialog()) == null)) {
      return;
    }
    properties.remove(PASSWORD);
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, "Do not modify; this file was created automatically!");
    }
  }

  /**
   * Closes both connections.
   */
  public void close() throws SQLException {
    try {
      readConnection.close();
    }
    finally {
      writeConnection.close();
    }
  }

}
