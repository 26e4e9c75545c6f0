package norvora.util.transaction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import norvora.util.resources.Configuration;

/**
 * Opens connections to the application database named by the settings
 * norvora.db.url, norvora.db.username and norvora.db.password.
 */
public final class DatabaseConnection {

  private DatabaseConnection() {
  }

  /** Opens a new connection. */
  public static Connection getDatabaseConnection() throws SQLException {
    // Each call opens a new connection from the current settings; closing it is left to the
    // caller.
    return DriverManager.getConnection(Configuration.getProperty("norvora.db.url"),
      Configuration.getProperty("norvora.db.username"),
      Configuration.getProperty("norvora.db.password"));
  }
}
