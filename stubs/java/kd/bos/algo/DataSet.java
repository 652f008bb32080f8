// Stand-in for the platform class kd.bos.algo.DataSet: the rows of a query, held in memory in query order.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Nothing to release: the rows are held in memory. */
    public void close() {
    }
}
