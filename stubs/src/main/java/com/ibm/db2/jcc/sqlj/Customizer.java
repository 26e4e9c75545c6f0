/*
 * Stand-in for the DB2 SQLJ customizer (com.ibm.db2.jcc.sqlj.Customizer), a host program that
 * cannot be had here. ProcessSQL starts it in a child JVM after the translator stand-in
 * (sqlj.tools.Sqlj) has accepted SQLJTemp.sqlj. It reads the statements of the profile it is
 * given, checks each one online by preparing it on the database of -url/-user/-password, and for
 * each statement the database rejects prints the customizer's block: a line ending in "Failed to
 * online-check the following statement:", the statement, and two message lines.
 */
package com.ibm.db2.jcc.sqlj;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

public final class Customizer {

  public static void main(final String[] args) throws Exception {
    String url = null;
    String user = null;
    String password = null;
    String profile = null;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-url")) {
        url = args[++i];
      } else if (args[i].equals("-user")) {
        user = args[++i];
      } else if (args[i].equals("-password")) {
        password = args[++i];
      } else if (args[i].equals("-automaticbind")) {
        i++;
      } else {
        profile = args[i];
      }
    }
    final ObjectInputStream in = new ObjectInputStream(new FileInputStream(profile));
    @SuppressWarnings("unchecked")
    final List<String> statements = (List<String>) in.readObject();
    in.close();

    final Connection connection = DriverManager.getConnection(url, user, password);
    for (final String sql : statements) {
      try {
        connection.prepareStatement(sql).close();
      } catch (final SQLException e) {
        System.out.println("[sqlj] Failed to online-check the following statement:");
        System.out.println(pad("[sqlj]   statement:", 32) + sql);
        System.out.println(pad("[sqlj]   message:", 22) + e.getMessage().split("\n")[0]);
        System.out.println(pad("[sqlj]   state:", 22) + "SQLSTATE=" + e.getSQLState()
            + ", SQLCODE=" + e.getErrorCode());
      }
    }
    connection.close();
    System.out.println("[sqlj] " + statements.size() + " statements checked online in " + profile);
  }

  private static String pad(final String text, final int width) {
    return String.format("%-" + width + "s", text);
  }
}
