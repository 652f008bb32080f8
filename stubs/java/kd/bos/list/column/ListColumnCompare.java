// Stand-in for the platform class kd.bos.list.column.ListColumnCompare: a compare option of a list column and the
// number of values it takes (-1: no value input).
package kd.bos.list.column;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumnCompare extends ListColumnComboItem {
    public final int valueCount;
    public final String defaultValue;

    public ListColumnCompare(String id, LocaleString name) {
        this(id, name, 1, null);
    }

    public ListColumnCompare(String id, LocaleString name, int valueCount, String defaultValue) {
        super(id, name);
        this.valueCount = valueCount;
        this.defaultValue = defaultValue;
    }
}
