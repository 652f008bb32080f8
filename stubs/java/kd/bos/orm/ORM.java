// Stand-in for the platform class kd.bos.orm.ORM: entity queries on the stand-in's entity store (host.Store) as data sets.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields of the matching rows (a reference as its id); top < 0 means no limit. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
            int top, WithEntityEntryDistinctable distinctable) {
        String[] fields = selectFields.split(",");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : Store.query(entityName, filters, orderBys)) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = Store.idOf(object.get(fields[i].trim()));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
