// Stand-in for the platform class kd.bos.utils.DbTypeConverter: converts a value to the Java type of a JDBC column type, leaving it as it is when it cannot.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return Long.valueOf(text);
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return Integer.valueOf(text);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return new BigDecimal(text);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
