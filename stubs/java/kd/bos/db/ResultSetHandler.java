// Stand-in for the platform interface kd.bos.db.ResultSetHandler: reads the rows of a query.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
