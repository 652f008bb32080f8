// Stand-in for the platform class kd.bos.list.column.CompareSearchValue: a list-column search made of a compare
// and the values typed for it.
package kd.bos.list.column;

import java.util.List;

public class CompareSearchValue extends ComboSearchValue {
    private final String entityId;
    private final String listFieldKey;
    private final String compareId;
    private final List<String> values;

    public CompareSearchValue(String entityId, String listFieldKey, String compareId, List<String> values) {
        this.entityId = entityId;
        this.listFieldKey = listFieldKey;
        this.compareId = compareId;
        this.values = values;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public String getCompareId() {
        return compareId;
    }

    public List<String> getValues() {
        return values;
    }
}
