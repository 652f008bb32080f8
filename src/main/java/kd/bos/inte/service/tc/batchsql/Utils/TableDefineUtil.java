/*
 * Table definitions read from the database.
 */
package kd.bos.inte.service.tc.batchsql.Utils;

import java.util.List;
import java.util.Locale;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TableDefineUtil {

    /** The (first) primary key column, lower-cased, of the main table of a _l table; null when it has none. */
    public static String getMainTablePrimaryKeys(String tableName, String routeKey) {
        String main = tableName.toLowerCase(Locale.ROOT).endsWith("_l") ? tableName.substring(0, tableName.length() - 2) : tableName;
        List<String> keys = DB.getPrimaryKeys(DBRoute.of(routeKey), main);
        return keys.isEmpty() ? null : keys.get(0).toLowerCase(Locale.ROOT);
    }
}
