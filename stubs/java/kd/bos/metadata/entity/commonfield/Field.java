// Stand-in for the platform class kd.bos.metadata.entity.commonfield.Field: an entity field stored in a
// database column.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public abstract class Field<T> extends EntityItem<T> {
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }
}
