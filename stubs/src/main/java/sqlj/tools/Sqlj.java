/*
 * Stand-in for the SQLJ translator (sqlj.tools.Sqlj), a host program that cannot be had here.
 * ProcessSQL starts it in a child JVM on SQLJTemp.sqlj. It reads each "#sql ... { SQL } ;" clause,
 * checks that every host expression of the form :(new Struct().field) names a class on the
 * -C-classpath that has that field, and, when given -url= (Oracle's online checking), prepares each
 * statement on that database. Problems are printed as the translator prints them,
 * "<file>:<line>.<column>: Error: <text>". For a file it accepts it prints nothing and writes the
 * statements, host expressions replaced by '?', as the profile <name>_SJProfile0.ser beside the
 * file, which the customizer stand-in reads.
 */
package sqlj.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Sqlj {

  private static final Pattern kHostExpression = Pattern.compile(":\\((.+?)\\)(?=[\\s,=)])");

  private static final Pattern kNewStruct = Pattern.compile("new\\s+([\\w.$]+)\\(\\)\\.(\\w+)");

  public static void main(final String[] args) throws Exception {
    File file = null;
    String url = null;
    String user = null;
    String password = null;
    final List<URL> classpath = new ArrayList<URL>();
    for (final String arg : args) {
      if (arg.startsWith("-url=")) {
        url = arg.substring("-url=".length());
      } else if (arg.startsWith("-user=")) {
        user = arg.substring("-user=".length());
      } else if (arg.startsWith("-password=")) {
        password = arg.substring("-password=".length());
      } else if (arg.startsWith("-C-classpath")) {
        for (final String entry : arg.substring("-C-classpath".length()).trim()
            .split(File.pathSeparator)) {
          if (entry.length() > 0) {
            classpath.add(new File(entry).toURI().toURL());
          }
        }
      } else if (!arg.startsWith("-")) {
        file = new File(arg);
      }
    }
    final ClassLoader loader = new URLClassLoader(classpath.toArray(new URL[0]),
        ClassLoader.getPlatformClassLoader());
    final Connection connection = url == null ? null : DriverManager
        .getConnection(url, user, password);

    final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    final List<String> profile = new ArrayList<String>();
    boolean errors = false;
    for (int i = 0; i < lines.size(); i++) {
      final String line = lines.get(i);
      // Only a clause whose braces lie on one line is read, unlike the real translator, which
      // parses clauses spread over several lines.
      final int open = line.indexOf('{');
      final int close = line.lastIndexOf('}');
      if (!line.trim().startsWith("#sql") || open < 0) {
        continue;
      }
      final String where = file.getPath() + ":" + (i + 1) + ".";
      String sql = line.substring(open + 1, close) + " ";
      final Matcher host = kHostExpression.matcher(sql);
      while (host.find()) {
        final Matcher struct = kNewStruct.matcher(host.group(1).trim());
        if (struct.matches()) {
          final String problem = checkField(loader, struct.group(1), struct.group(2));
          if (problem != null) {
            System.out.println(where + (open + 2 + host.start()) + ": Error: " + problem);
            errors = true;
          }
        }
      }
      // The statement is kept as written, with each host expression made a parameter marker and
      // the INTO clause of a SELECT left out, the form the database echoes it back in.
      sql = host.replaceAll(" ? ").trim();
      final int into = sql.indexOf(" INTO ");
      if (sql.toUpperCase().startsWith("SELECT") && into > 0 && sql.indexOf(" FROM ") > into) {
        sql = sql.substring(0, into + 1) + " " + sql.substring(sql.indexOf(" FROM "));
      }
      if (connection != null) {
        try {
          connection.prepareStatement(sql).close();
        } catch (final SQLException e) {
          System.out.println(where + (open + 1) + ": Error: " + e.getMessage().split("\n")[0]);
          errors = true;
        }
      }
      profile.add(sql);
    }
    if (connection != null) {
      connection.close();
    }
    // Only the serialized statement list is written here. The real translator also writes Java
    // source for the file.
    if (!errors) {
      final String name = file.getName().replaceFirst("\\.sqlj$", "");
      final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
          new File(file.getAbsoluteFile().getParentFile(), name + "_SJProfile0.ser")));
      out.writeObject(profile);
      out.close();
    }
  }

  private static String checkField(final ClassLoader loader, final String className,
      final String field) {
    try {
      Class.forName(className, false, loader).getField(field);
      return null;
    } catch (final ClassNotFoundException e) {
      return "class " + className + " not found.";
    } catch (final NoSuchFieldException e) {
      return "field " + field + " not found in class " + className + ".";
    }
  }
}
