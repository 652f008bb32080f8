// Part of the stand-in for the platform: the one in-memory H2 database behind every route. The schemas
// (schema/project.sql from the project, schema/platform-*.sql from the stand-in) are loaded on first use.
package host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public final class Database {
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;LOCK_TIMEOUT=10000";
    private static final String[] SCRIPTS = {"schema/platform-bas.sql", "schema/platform-meta.sql", "schema/project.sql"};
    private static volatile boolean loaded;

    private Database() {
    }

    public static Connection connect() {
        try {
            Connection connection = DriverManager.getConnection(URL, "sa", "");
            if (!loaded) {
                synchronized (Database.class) {
                    if (!loaded) {
                        loaded = true;
                        for (String script : SCRIPTS) {
                            runScript(connection, script);
                        }
                    }
                }
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Drops every table and loads the schemas again. */
    public static synchronized void reset() {
        try (Connection connection = DriverManager.getConnection(URL, "sa", "");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            loaded = false;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs the statements of a script, separated by ";" at the end of a line. */
    public static void runScript(Connection connection, String resource) {
        try (InputStream in = Database.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                runSql(connection, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void runSql(Connection connection, String script) {
        try (Statement statement = connection.createStatement()) {
            for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
