// Stand-in for Oracle's sqlplus program (started by the script stubs/sqlplus): logs on with
// USER/PASSWORD@CONNECT [AS SYSDBA] through the stand-in oracle.jdbc.OracleDriver, runs a script
// (@FILE [ARGS...], else standard input) statement by statement against the database stand-in and
// prints what sqlplus prints: query rows under their column headings, the feedback line of each
// statement, "ERROR at line 1:" with the error of a failing statement.
package standin.oracle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleDriver;

/**
 * Usage: {@code sqlplus [-S] [-L] USER/PASSWORD@CONNECT [AS SYSDBA] [@FILE [ARGS...]]}, CONNECT being
 * {@code [//]HOST:PORT/SERVICE} or {@code (DESCRIPTION=...)}. {@code &1}, {@code &2}, ... in the script
 * take the arguments. SQL statements end with {@code ;} (outside quotes and {@code $$}) or a line
 * {@code /}; of the SQL*Plus commands EXIT/QUIT [code], PROMPT and WHENEVER SQLERROR EXIT|CONTINUE are
 * carried out, SET, SPOOL, COLUMN, REM are accepted and ignored. The program ends after the script.
 */
public class SqlPlus {

  private static final Pattern LOGON = Pattern.compile("(?is)([^/@\\s]+)/([^@]*)@(\\S+)(\\s+as\\s+sys\\w+)?\\s*");
  private static final List<String> IGNORED = Arrays.asList("set", "spool", "column", "col", "rem", "remark");
  private static final List<String> MODIFIERS = Arrays.asList("or", "replace", "unique", "global", "temporary",
      "public", "force", "if", "not", "exists");

  private static Integer exitOnError;

  public static void main(String[] args) throws IOException {
    int i = 0;
    boolean silent = false;
    for (; i < args.length && args[i].startsWith("-"); i++) {
      silent |= args[i].equalsIgnoreCase("-s");
    }
    if (i >= args.length) {
      System.out.println("Usage: sqlplus [-S] [-L] USER/PASSWORD@CONNECT [AS SYSDBA] [@FILE [ARGS...]]");
      System.exit(1);
    }
    String logon = args[i++];
    if (i + 1 < args.length && args[i].equalsIgnoreCase("as")) i += 2;
    Matcher m = LOGON.matcher(logon);
    if (!m.matches()) {
      System.out.println("ERROR:\nORA-12162: TNS:net service name is incorrectly specified");
      System.exit(1);
    }
    String connect = m.group(3);
    String url = "jdbc:oracle:thin:@" + (connect.startsWith("//") || connect.startsWith("(") ? "" : "//") + connect;
    Properties info = new Properties();
    info.setProperty("user", m.group(1));
    info.setProperty("password", m.group(2));

    BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
    String[] scriptArgs = {};
    if (i < args.length && args[i].startsWith("@")) {
      File file = new File(args[i].substring(1));
      if (!file.exists() && !file.getName().contains(".")) file = new File(file.getPath() + ".sql");
      if (!file.canRead()) {
        System.out.println("SP2-0310: unable to open file \"" + file.getPath() + "\"");
        System.exit(1);
      }
      script = new BufferedReader(new FileReader(file));
      scriptArgs = Arrays.copyOfRange(args, i + 1, args.length);
    }

    Connection c = null;
    try {
      c = new OracleDriver().connect(url, info);
    } catch (SQLException e) {
      System.out.println("ERROR:\n" + e.getMessage().split("\n")[0]);
      System.exit(1);
    }
    if (!silent) System.out.println("Connected.");
    System.exit(run(c, script, scriptArgs));
  }

  /** Runs the script's lines; answers the exit code. */
  private static int run(Connection c, BufferedReader script, String[] args) throws IOException {
    StringBuilder buffer = new StringBuilder();
    String line;
    while ((line = script.readLine()) != null) {
      line = substitute(line, args);
      String t = line.trim();
      String[] words = t.replaceAll(";$", "").split("\\s+");
      String command = words[0].toLowerCase();
      if (buffer.length() == 0) {
        if (t.isEmpty() || t.startsWith("--") || IGNORED.contains(command)) continue;
        if (command.equals("exit") || command.equals("quit")) return exitCode(words, 1);
        if (command.equals("prompt")) {
          System.out.println(t.substring(command.length()).trim());
          continue;
        }
        if (command.equals("whenever")) {
          exitOnError = words.length > 2 && words[2].equalsIgnoreCase("exit") ? exitCode(words, 3) : null;
          continue;
        }
      }
      if (t.equals("/")) {
        if (!execute(c, buffer.toString()) && exitOnError != null) return exitOnError;
        buffer.setLength(0);
        continue;
      }
      buffer.append(line).append('\n');
      String sql = buffer.toString();
      if (t.endsWith(";") && count(sql, "'") % 2 == 0 && count(sql, "$$") % 2 == 0) {
        buffer.setLength(0);
        if (!execute(c, sql.trim().replaceAll(";$", "")) && exitOnError != null) return exitOnError;
      }
    }
    return 0;
  }

  /** EXIT [SUCCESS|FAILURE|WARNING|n]: the code after words[from] (SUCCESS when none, else FAILURE). */
  private static int exitCode(String[] words, int from) {
    if (words.length <= from) return 0;
    String code = words[from].toLowerCase();
    if (code.matches("\\d+")) return Integer.parseInt(code);
    return code.equals("warning") ? 2 : code.matches("success|commit|rollback") ? 0 : 1;
  }

  private static String substitute(String line, String[] args) {
    Matcher m = Pattern.compile("&&?(\\d+)\\.?").matcher(line);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      int n = Integer.parseInt(m.group(1));
      m.appendReplacement(out, Matcher.quoteReplacement(n >= 1 && n <= args.length ? args[n - 1] : m.group()));
    }
    return m.appendTail(out).toString();
  }

  private static int count(String text, String part) {
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  /** Runs one statement and prints its rows or feedback, or its error; false on an error. */
  private static boolean execute(Connection c, String sql) {
    try (Statement s = c.createStatement()) {
      if (s.execute(sql)) {
        print(s.getResultSet());
      } else {
        System.out.println(feedback(sql, s.getUpdateCount()));
      }
      System.out.println();
      return true;
    } catch (SQLException e) {
      System.out.println("ERROR at line 1:\n" + e.getMessage().split("\n")[0] + "\n");
      return false;
    }
  }

  private static void print(ResultSet r) throws SQLException {
    ResultSetMetaData md = r.getMetaData();
    int n = md.getColumnCount();
    List<String[]> rows = new ArrayList<>();
    int[] width = new int[n];
    String[] heading = new String[n];
    for (int i = 0; i < n; i++) {
      heading[i] = md.getColumnLabel(i + 1).toUpperCase();
      width[i] = heading[i].length();
    }
    while (r.next()) {
      String[] row = new String[n];
      for (int i = 0; i < n; i++) {
        row[i] = r.getString(i + 1) == null ? "" : r.getString(i + 1);
        width[i] = Math.max(width[i], row[i].length());
      }
      rows.add(row);
    }
    if (rows.isEmpty()) {
      System.out.println("no rows selected");
      return;
    }
    StringBuilder dashes = new StringBuilder();
    for (int i = 0; i < n; i++) dashes.append(i > 0 ? " " : "").append("-".repeat(width[i]));
    System.out.println(line(heading, width));
    System.out.println(dashes);
    for (String[] row : rows) System.out.println(line(row, width));
    System.out.println();
    System.out.println(rows.size() + (rows.size() == 1 ? " row" : " rows") + " selected.");
  }

  private static String line(String[] values, int[] width) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      out.append(i > 0 ? " " : "").append(String.format("%-" + width[i] + "s", values[i]));
    }
    return out.toString().stripTrailing();
  }

  /** sqlplus's feedback: "3 rows created.", "Table created.", "Grant succeeded." and so on. */
  private static String feedback(String sql, int count) {
    String[] words = sql.trim().toLowerCase().split("[\\s(]+");
    String verb = words[0];
    String rows = count + (count == 1 ? " row " : " rows ");
    switch (verb) {
      case "insert": return rows + "created.";
      case "update": return rows + "updated.";
      case "delete": return rows + "deleted.";
      case "merge": return rows + "merged.";
      case "create": case "drop": case "alter": case "truncate":
        String object = "statement";
        for (int i = 1; i < words.length; i++) {
          if (!MODIFIERS.contains(words[i])) {
            object = words[i];
            break;
          }
        }
        return capital(object) + " " + (verb.equals("drop") ? "dropped" : verb.replaceAll("e$", "") + "ed") + ".";
      case "grant": case "revoke": return capital(verb) + " succeeded.";
      case "commit": case "rollback": return capital(verb) + " complete.";
      default: return capital(verb) + " completed.";
    }
  }

  private static String capital(String word) {
    return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
  }
}
