// Stand-in for the platform class kd.bos.entity.MainEntityType: a main entity type whose primary key is the
// Long property "id".
package kd.bos.entity;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public PrimaryKey getPrimaryKey() {
        return new PrimaryKey();
    }

    public static class PrimaryKey {
        public String getName() {
            return "id";
        }

        public int getDbType() {
            return Types.BIGINT;
        }
    }
}
