// Part of the stand-in for the platform: the in-memory entity store behind the service helpers, keyed by
// entity number and id, with the table of reference properties that the code sets to a bare id.
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    /** entity.property -> referenced entity, for references that are set as a bare id. */
    private static final Map<String, String> REFERENCES = Map.ofEntries(
            Map.entry("inte_usertimezone.user", "bos_user"),
            Map.entry("inte_usertimezone.timezone", "inte_timezone"),
            Map.entry("inte_usertimezone.mobiletimezone", "inte_timezone"),
            Map.entry("inte_systimezone.timezone", "inte_timezone"),
            Map.entry("inte_orgtimezone.org", "bos_org"),
            Map.entry("inte_orgtimezone.timezone", "inte_timezone"),
            Map.entry("inte_bizorgtimezone.org", "bos_org"),
            Map.entry("inte_bizorgtimezone.timezone", "inte_timezone"),
            Map.entry("inte_userlang.user", "bos_user"),
            Map.entry("inte_userlang.lang", "inte_language"),
            Map.entry("inte_userlang.syslang", "inte_language"),
            Map.entry("inte_formatcfg.user", "bos_user"),
            Map.entry("inte_formatcfg.plan", "inte_programme"),
            Map.entry("inte_formatcfg.timezone", "inte_timezone"),
            Map.entry("inte_programme.democurrency", "bd_currency"),
            Map.entry("inte_updateutzlog.user", "bos_user"),
            Map.entry("inte_updateutzlog.operator", "bos_user"),
            Map.entry("inte_updateutzlog.oldtimezone", "inte_timezone"),
            Map.entry("inte_updateutzlog.newtimezone", "inte_timezone"),
            Map.entry("inte_enabledlanguage.language", "inte_language"),
            Map.entry("bos_user.country", "bd_country"),
            Map.entry("bd_admindivision.country", "bd_country"),
            Map.entry("bd_admindivision.parent", "bd_admindivision"),
            Map.entry("cts_address.country", "bd_country"),
            Map.entry("cts_address.addressconfig", "cts_addrconfig"),
            Map.entry("cts_address.admindivision", "bd_admindivision"),
            Map.entry("cts_address.creatorid", "bos_user"),
            Map.entry("sch_schedule.job", "sch_job"),
            Map.entry("structentryentity.structpreconfigid", "cts_addresspreconfig"));

    /** entity.entry -> the query of an entry whose rows the code writes with SQL, by the header's id. */
    private static final Map<String, String> ENTRY_TABLES = Map.of("cts_addressconfig.structentryentity", "select fentryid id,"
            + " fisrequired structisrequired, fpreconfigid structpreconfigid from t_cts_addrconfigstruct where fid = ? order by fseq");

    private Store() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static void clear() {
        ENTITIES.clear();
        DataEntityCacheManager.removeCache(null);
    }

    public static String referenceTarget(String entity, String property) {
        return REFERENCES.get(entity.toLowerCase() + "." + property.toLowerCase());
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity.toLowerCase(), key -> new ConcurrentHashMap<>());
    }

    /** The id of a reference value: a referenced object's id, else the value itself. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public static Long toLong(Object id) {
        id = idOf(id);
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        try {
            return id == null ? null : new BigDecimal(id.toString().trim()).longValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(new MainEntityType(entity));
    }

    public static DynamicObject find(String entity, Object id) {
        Long key = toLong(id);
        DynamicObject found = key == null ? null : table(entity).get(key);
        return found == null ? null : withEntryTables(entity, found.copy());
    }

    /** Reads into the object the entries kept in tables (ENTRY_TABLES) that it does not hold itself. */
    private static DynamicObject withEntryTables(String entity, DynamicObject object) {
        ENTRY_TABLES.forEach((key, sql) -> {
            String entry = key.substring(key.indexOf('.') + 1);
            if (key.startsWith(entity.toLowerCase() + ".") && !object.containsProperty(entry)) {
                object.set(entry, DB.query(DBRoute.basedata, sql, new Object[] {object.getPkValue()}, rs -> {
                    DynamicObjectCollection rows = new DynamicObjectCollection();
                    while (rs.next()) {
                        DynamicObject row = newObject(entry);
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            row.set(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                    return rows;
                }));
            }
        });
        return object;
    }

    /** The stored state of a referenced object, or the object itself when it is not stored. */
    public static DynamicObject current(DynamicObject value) {
        if (value.getPkValue() == null) {
            return value;
        }
        DynamicObject stored = find(value.getDataEntityType().getName(), value.getPkValue());
        return stored == null ? value : stored;
    }

    public static void save(DynamicObject object) {
        Long id = toLong(object.getPkValue());
        if (id == null || id == 0L) {
            id = nextId();
        }
        object.set("id", id);
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (toLong(row.getPkValue()) == null) {
                        row.set("id", nextId());
                    }
                }
            }
        }
        Map<Long, DynamicObject> table = table(object.getDataEntityType().getName());
        DynamicObject previous = table.put(id, object.copy());
        Long key = id;
        TX.onRollback(() -> { // the save is part of the caller's transaction
            table.compute(key, (k, v) -> previous);
            DataEntityCacheManager.removeCache(object.getDataEntityType().getName());
        });
        DataEntityCacheManager.removeCache(object.getDataEntityType().getName());
    }

    public static boolean delete(String entity, Object id) {
        Long key = toLong(id);
        DataEntityCacheManager.removeCache(entity);
        return key != null && table(entity).remove(key) != null;
    }

    public static DynamicObjectCollection query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.matchesAll(filters, row)) {
                rows.add(row.copy());
            }
        }
        rows.sort(Comparator.comparing(row -> toLong(row.getPkValue())));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> (Comparable) QFilter.comparable(row.get(order[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return new DynamicObjectCollection(rows);
    }

    /** The object's properties as plain values: references as their id, entries as lists. */
    public static Map<String, Object> printable(DynamicObject object) {
        Map<String, Object> out = new LinkedHashMap<>();
        object.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(printable(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            out.put(key, value);
        });
        return out;
    }
}
