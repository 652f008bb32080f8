// Stand-in for the platform class kd.bos.db.DB: real SQL on the stand-in's H2 database. Statements join the
// thread's current transaction (TX) when there is one, else run on their own auto-committed connection.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import host.Database;
import host.Store;
import kd.bos.db.tx.TX;

public class DB {

    private interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    private static <T> T withConnection(Work<T> work) {
        Connection current = TX.currentConnection();
        try {
            if (current != null) {
                return work.run(current);
            }
            try (Connection connection = Database.connect()) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            if (param instanceof java.util.Date && !(param instanceof java.sql.Timestamp)) {
                param = new java.sql.Timestamp(((java.util.Date) param).getTime());
            } else if (param instanceof Character) {
                param = param.toString();
            }
            statement.setObject(i + 1, param);
        }
    }

    /**
     * The route argument is ignored in this stub: every statement runs on the one H2 database,
     * while the platform's DB uses the DBRoute to choose which database a statement goes to.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                try (ResultSet rs = statement.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        return withConnection(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(statement, params);
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return withConnection(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                return statement.execute();
            }
        });
    }

    public static List<FieldInfo> getFieldInfo(DBRoute route, String tableName) {
        return withConnection(connection -> {
            List<FieldInfo> fields = new ArrayList<>();
            try (ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toLowerCase(), null)) {
                while (rs.next()) {
                    fields.add(new FieldInfo(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME").toLowerCase(),
                            rs.getInt("COLUMN_SIZE"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
                }
            }
            return fields;
        });
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        return withConnection(connection -> {
            try (ResultSet rs = connection.getMetaData().getTables(null, null, tableName.toLowerCase(), null)) {
                return rs.next();
            }
        });
    }

    public static List<String> getPrimaryKeys(DBRoute route, String tableName) {
        return withConnection(connection -> {
            List<String> keys = new ArrayList<>();
            try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, tableName.toLowerCase())) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
            return keys;
        });
    }

    /**
     * Ids here come from host.Store's counter, which lives in this one process, while the
     * platform's DB hands out ids that are meant to be unique across the whole system.
     */
    public static long genGlobalLongId() {
        return Store.nextId();
    }
}
