// Stand-in for the platform class kd.bos.utils.DbTypeConverter: converts a value to the Java type of a JDBC
// column type, leaving it as it is when it cannot. The stand-in's only column type here is that of every
// primary key (MainEntityType): BIGINT.
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {
    public static Object safeConvert(int dbType, Object value) {
        if (dbType != Types.BIGINT || value == null) {
            return value;
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
