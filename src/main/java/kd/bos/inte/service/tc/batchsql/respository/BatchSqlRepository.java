/*
 * The record table t_int_tc_batchsql, filled by language batch scripts (one row per translated target row),
 * and the target tables the records are applied to.
 */
package kd.bos.inte.service.tc.batchsql.respository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlEntity;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlParam;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;

/**
 * Record-table statements always run on DBRoute.basedata, and target-table statements on
 * DBRoute.of(routeKey). Table and column names are concatenated into the SQL, while values are
 * bound as parameters.
 */
public class BatchSqlRepository {
    /**
     * Already ends in a WHERE clause, so callers append further conditions starting with " AND".
     * DISTINCT over the seven columns collapses the many records of one version into a single row.
     */
    private static final String VERSIONS = "SELECT DISTINCT ftablename, fversion, fstatus, fapp, fcloud, froutekey, fdatakey"
            + " FROM t_int_tc_batchsql WHERE fproductcode = ? AND flocaleid = ?";
    /**
     * Binds seven values in this fixed order: product, app, table, locale, version, cloud,
     * routeKey. Any extra condition, such as fstatus, must be bound after them. The table name
     * matches case-insensitively through lower().
     */
    private static final String UNIQUE = " WHERE fproductcode = ? AND fapp = ? AND lower(ftablename) = lower(?)"
            + " AND flocaleid = ? AND fversion = ? AND fcloud = ? AND froutekey = ?";

    public static List<VersionDTO> queryVerDTOS(BatchSqlParam param, TCBatchSqlStatusEnum status) {
        return DB.query(DBRoute.basedata, VERSIONS + " AND fstatus = ?",
                new Object[]{param.getDomainProduct(), param.getLang(), status.getStatus()}, BatchSqlRepository::versions);
    }

    /**
     * Unlike UNIQUE, this matches table names exactly as given.
     */
    public static List<VersionDTO> queryVersion(String productCode, List<String> tableNames, String localeId) {
        List<Object> params = new ArrayList<>(Arrays.asList(productCode, localeId));
        // Parameter order follows the placeholders: product and locale for VERSIONS, then one per
        // table. For two tables this gives [product, locale, t1, t2] with "IN (?,?)".
        params.addAll(tableNames);
        return DB.query(DBRoute.basedata, VERSIONS + " AND ftablename IN (" + marks(tableNames.size()) + ")",
                params.toArray(), BatchSqlRepository::versions);
    }

    /**
     * Maps each result row to a VersionDTO in result order; an empty result gives an empty list.
     */
    private static List<VersionDTO> versions(ResultSet rs) throws SQLException {
        List<VersionDTO> list = new ArrayList<>();
        while (rs.next()) {
            VersionDTO dto = new VersionDTO();
            dto.setTableName(rs.getString("ftablename"));
            dto.setVersion(rs.getString("fversion"));
            dto.setStatus(rs.getString("fstatus"));
            dto.setApp(rs.getString("fapp"));
            dto.setCloud(rs.getString("fcloud"));
            dto.setRouteKey(rs.getString("froutekey"));
            dto.setDataKey(rs.getString("fdatakey"));
            list.add(dto);
        }
        return list;
    }

    public static void deleteByUnique(String productCode, String app, String tableName, String localeId, String version,
                                      String cloud, String routeKey) {
        DB.execute(DBRoute.basedata, "DELETE FROM t_int_tc_batchsql" + UNIQUE,
                new Object[]{productCode, app, tableName, localeId, version, cloud, routeKey});
    }

    /** The records of one version in that status; data keys (column names) lower-cased. */
    public static List<BatchSqlEntity> queryByUnique(String productCode, String app, String tableName, String localeId,
                                                     String version, String cloud, String routeKey, TCBatchSqlStatusEnum status) {
        // ORDER BY fid returns the records in id order. The status value comes after the seven
        // UNIQUE values, matching its placeholder.
        return DB.query(DBRoute.basedata, "SELECT fid, fdataid, fdata FROM t_int_tc_batchsql" + UNIQUE + " AND fstatus = ? ORDER BY fid",
                new Object[]{productCode, app, tableName, localeId, version, cloud, routeKey, status.getStatus()}, rs -> {
                    List<BatchSqlEntity> list = new ArrayList<>();
                    while (rs.next()) {
                        BatchSqlEntity entity = new BatchSqlEntity();
                        entity.setId(rs.getLong("fid"));
                        entity.setDataId(rs.getString("fdataid"));
                        Map<String, Object> data = new HashMap<>();
                        // A null fdata gives an empty data map instead of failing the JSON parse.
                        Map<String, Object> json = rs.getString("fdata") == null ? Collections.emptyMap() : JSON.parseObject(rs.getString("fdata"));
                        // Lower-casing lets callers look columns up in one case. If two JSON keys
                        // differ only in case, one overwrites the other.
                        json.forEach((key, value) -> data.put(key.toLowerCase(Locale.ROOT), value));
                        entity.setData(data);
                        list.add(entity);
                    }
                    return list;
                });
    }

    /** The target rows of that locale whose key column is one of the ids, keyed by lower-cased column name. */
    public static List<Map<String, Object>> queryTargetData(String routeKey, String tableName, List<String> fieldNames,
                                                            String priKeyName, String localeId, List<Object> dataIds) {
        // Returns early without a query, since an empty id list would produce an "IN ()" clause.
        if (dataIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> params = new ArrayList<>(dataIds);
        // localeId goes first to fill the flocaleid placeholder before the IN list. For ids [7, 9]
        // this gives [localeId, 7, 9] with "IN (?,?)".
        params.add(0, localeId);
        String sql = "SELECT " + String.join(",", fieldNames) + " FROM " + tableName + " WHERE flocaleid = ? AND "
                + priKeyName + " IN (" + marks(dataIds.size()) + ")";
        return DB.query(DBRoute.of(routeKey), sql, params.toArray(), rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                // The keys are the names exactly as given in fieldNames, in that order, and each
                // value is read by that same name.
                Map<String, Object> row = new LinkedHashMap<>();
                for (String field : fieldNames) {
                    row.put(field, rs.getObject(field));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static void deleteTargetData(String routeKey, String tableName, List<String> pkIds) {
        // Deletes by the fpkid column, one batch entry per id. An empty list gives an empty batch.
        DB.executeBatch(DBRoute.of(routeKey), "DELETE FROM " + tableName + " WHERE fpkid = ?",
                pkIds.stream().map(id -> new Object[]{id}).collect(Collectors.toList()));
    }

    public static void insertTargetData(String routeKey, String tableName, List<FieldInfo> fieldInfos, List<Map<String, Object>> rows) {
        // The column order comes from fieldInfos. Each row map is read by those exact names, so a
        // name missing from a row inserts null.
        List<String> fields = fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        DB.executeBatch(DBRoute.of(routeKey), "INSERT INTO " + tableName + " (" + String.join(",", fields) + ") VALUES ("
                + marks(fields.size()) + ")", rows.stream().map(row -> fields.stream().map(row::get).toArray()).collect(Collectors.toList()));
    }

    public static void updateStatusByIds(List<Long> ids, TCBatchSqlStatusEnum status, Date applyTime) {
        // Every id gets the same status and apply time, one batch entry each.
        DB.executeBatch(DBRoute.basedata, "UPDATE t_int_tc_batchsql SET fstatus = ?, fapplytime = ? WHERE fid = ?",
                ids.stream().map(id -> new Object[]{status.getStatus(), applyTime, id}).collect(Collectors.toList()));
    }

    public static void updateStatusByTableName(TCBatchSqlStatusEnum status, Date applyTime, String productCode, String app,
                                               String tableName, String localeId, String version, String cloud, String routeKey) {
        // Updates a whole version at once. Status and time are bound before the seven UNIQUE
        // values.
        DB.execute(DBRoute.basedata, "UPDATE t_int_tc_batchsql SET fstatus = ?, fapplytime = ?" + UNIQUE,
                new Object[]{status.getStatus(), applyTime, productCode, app, tableName, localeId, version, cloud, routeKey});
    }

    /**
     * Builds the placeholder list for IN and VALUES clauses: marks(3) is "?,?,?" and marks(0) is
     * "".
     */
    private static String marks(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }
}
