// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a data record of an entity. Property
// names are matched without regard to case, "x_id" reads the id of reference x, and "a.b" follows reference a.
// A reference holds the referenced object or its bare id; both are read back through host.Store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import host.Store;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String property) {
        return values.containsKey(property);
    }

    public Object get(String property) {
        if (values.containsKey(property)) {
            return values.get(property);
        }
        int dot = property.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(property.substring(0, dot));
            return ref == null ? null : ref.get(property.substring(dot + 1));
        }
        if (property.toLowerCase().endsWith("_id")) {
            String ref = property.substring(0, property.length() - 3);
            if (values.containsKey(ref)) {
                return Store.idOf(values.get(ref));
            }
        }
        return null;
    }

    public void set(String property, Object value) {
        if ("id".equalsIgnoreCase(property) && value instanceof Number) {
            value = ((Number) value).longValue();
        }
        values.put(property, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String property) {
        Object value = get(property);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public long getLong(String property) {
        Object value = Store.idOf(get(property));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String property) {
        return (int) getLong(property);
    }

    public boolean getBoolean(String property) {
        Object value = get(property);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String property) {
        Object value = get(property);
        if (value instanceof DynamicObject) {
            return Store.current((DynamicObject) value);
        }
        if (value == null || value.toString().isEmpty() || "0".equals(value.toString())) {
            return null;
        }
        String target = Store.referenceTarget(type.getName(), property);
        return target == null ? null : Store.find(target, value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object value = values.get(property);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection();
            values.put(property, value);
        }
        return (DynamicObjectCollection) value;
    }

    public LocaleString getLocaleString(String property) {
        Object value = get(property);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        LocaleString text = new LocaleString(value == null ? null : value.toString());
        values.put(property, text);
        return text;
    }

    /** A copy whose entries are copied too; references stay as they are. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof LocaleString) {
                LocaleString text = new LocaleString();
                text.putAll((LocaleString) value);
                value = text;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + Store.printable(this);
    }
}
