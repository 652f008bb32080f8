// Stand-in for the platform class kd.bos.list.column.ListColumnComboItem: an option offered by a list column.
package kd.bos.list.column;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumnComboItem {
    public final String id;
    public final LocaleString name;

    public ListColumnComboItem(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }
}
