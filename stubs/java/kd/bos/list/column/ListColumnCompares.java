// Stand-in for the platform class kd.bos.list.column.ListColumnCompares: the ordered compare options of a list
// column.
package kd.bos.list.column;

import java.util.List;

public class ListColumnCompares {
    public final List<ListColumnComboItem> items;

    public ListColumnCompares(List<ListColumnComboItem> items) {
        this.items = items;
    }
}
