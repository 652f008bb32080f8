// Stand-in for the platform class kd.bos.algo.Row: one row of a DataSet, its values by 0-based column.
package kd.bos.algo;

public class Row {
    private final Object[] values;

    public Row(Object... values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }
}
