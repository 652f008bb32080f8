/*
 * Writes translated rows into multilingual tables whose names end in _l or _L, called as a web
 * API. doCustomService rejects callers who are neither super user nor admin, unpacks the payload
 * and checks the target locale and each table name. It then passes each table's rows to
 * batchHandleInitData. That method checks key and field names and looks up the key column's type.
 * It queries which keys already have a row for the locale and splits the rows into updates and
 * inserts. handleUpdate and handleInsert build one parameterized statement per chunk from the
 * sorted union of field names and run it with DB.executeBatch on the row's route.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.inte.service.utils.ListUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ApplyInitDataApiService implements IBillWebApiPlugin {
    private static final Log LOGGER = LogFactory.getLog(ApplyInitDataApiService.class);

    /**
     * Reserved entries inside each row's field map: they carry the key column name and the DB
     * route name, and are never written as columns.
     */
    public static final String PRI_KEY = "priKey";

    public static final String ROUTE_KEY = "routeKey";

    /**
     * Whole-string match of letters, digits and underscore, checked on the locale, key column and
     * field names before they are concatenated into SQL text.
     */
    public static final String CHAR_PATTERN = "^[a-zA-Z0-9_]*$";

    /**
     * Same character set, but the name must also end in _l or _L: t_bd_unit_l passes, t_bd_unit is
     * rejected.
     */
    public static final String TABLE_PATTERN = "^[A-Za-z0-9_]*(_l|_L)$";

    // 每批处理的数据量
    public static final int APPLY_INIT_BATCH_SIZE = 3000;

    // Keys per existence query: an IN list of more than 1000 items is refused by some databases.
    private static final int EXIST_QUERY_BATCH_SIZE = 1000;

    /**
     * 将传入的多语数据应用到对应的多语表中
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        // Expected data shape is table name to key value to field name to value, with priKey and
        // routeKey inside each innermost map. Any exception, including the validation failures
        // thrown below, is logged and returned through ApiResult.ex.
        try {
            // 权限判断。当前登录的用户是管理员或超级管理员
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }

            // A missing isEncrypt becomes the string "null" and so false, in which case data must
            // already be a deserialized nested map.
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            Map<String, Map<String, Map<String, String>>> map = null;
            if (isEncrypt) {
                // When encrypted, data is gzip-compressed text that is decoded as UTF-8 and parsed
                // as JSON into the same nested map.
                map = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get("data").toString(),"utf-8" ), Map.class);
            }else {
                map = (Map<String, Map<String, Map<String, String>>>) params.get("data");
            }
            // 目标语言
            String desLanguage = params.get("desLanNumber").toString();
            // 对传输的数据进行校验，防止sql注入和EL表达式注入
            if (isContainsSpecialChar(desLanguage, CHAR_PATTERN)) {
                throw new Exception("Parameter exception,please check targetLanguage parameter。 " + desLanguage);
            }

            // No transaction is opened in this method, so an exception on a later table stops the
            // loop after earlier tables have already been written.
            for (Map.Entry<String, Map<String, Map<String, String>>> tableEntry : map.entrySet()) {
                // 获取表名称
                String tableName = tableEntry.getKey();
                // 对传输的数据进行校验，防止sql注入和EL表达式注入
                if (isContainsSpecialChar(tableName, TABLE_PATTERN)) {
                    throw new Exception("Parameter exception,please check tablename parameter。 " + tableName);
                }
                // 批量处理多语数据
                batchHandleInitData(desLanguage, tableName, tableEntry.getValue());
            }
            return ApiResult.success(ResManager.loadKDString("应用成功", "ApplyInitDataApiService_0", "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            LOGGER.error("ApplyInitDataApiService", exp);
            return ApiResult.ex(exp);
        }
    }

    /**
     * 批量处理多语数据。每次处理 APPLY_INIT_BATCH_SIZE 条数据。
     *
     * @param desLanguage 目标语言
     * @param tableName 多语表名
     * @param details 以主键值为键的字段数据
     */
    private void batchHandleInitData(String desLanguage, String tableName, Map<String, Map<String, String>> details) throws Exception {

        List<JSONObject> insertList = new ArrayList(10);
        List<JSONObject> updateList = new ArrayList(10);
        TreeSet<String> fieldSet = new TreeSet<>();
        // priKey and routeKey end up holding the values of the last non-blank row. The existence
        // query and every batch use them, so all rows of one table are expected to share them.
        String priKey = "";
        // 路由
        String routeKey = "";
        // Holds the key column's database type name. It is looked up until a row's key column is
        // found in the table metadata, and it decides whether key values are bound as Long or as
        // String.
        String fieldType = "";
        // Collects one "?," per accepted row for the IN list of the existence query, in the same
        // order as params.
        StringBuilder paramSql = new StringBuilder();
        List<Object> params = new ArrayList(10);

        List<JSONObject> originalList = new ArrayList(10);

        for (Map.Entry<String, Map<String, String>> dataEntry : details.entrySet()) {
            String pkValue = dataEntry.getKey();
            // Rows with a blank key are skipped entirely and add no placeholder or parameter.
            if (StringUtils.isBlank(pkValue.trim())) {
                continue;
            }

            priKey = dataEntry.getValue().get(PRI_KEY);
            routeKey = dataEntry.getValue().get(ROUTE_KEY);
            // 对传输的数据进行校验，防止sql注入和EL表达式注入
            if (isContainsSpecialChar(priKey, CHAR_PATTERN)) {
                throw new Exception("Parameter exception,please check masterId parameter。 " + priKey);
            }

            if (StringUtils.isBlank(fieldType)) {
                List<FieldInfo> fields = getTableFieldInfo(routeKey, tableName);
                // Column names are lower-cased with Locale.ROOT so the lookup ignores case; when
                // two columns collide, the later one wins.
                Map<String, FieldInfo> maps = fields.stream().collect(Collectors.toMap(x -> x.getFieldName().toLowerCase(Locale.ROOT), k->k, (key1,key2)->key2));
                if (maps.get(priKey.toLowerCase(Locale.ROOT)) != null) {
                    fieldType = maps.get(priKey.toLowerCase(Locale.ROOT)).getDataType();
                }
            }
            // Example: type bigint contains no "char", so key "1001" is bound as Long 1001, while
            // varchar or nchar keeps the string. A non-numeric key with a numeric type makes
            // Long.valueOf throw, which fails the whole call.
            if (StringUtils.isNotBlank(fieldType) && !fieldType.toLowerCase().contains("char")) {
                params.add(Long.valueOf(pkValue));
            } else {
                params.add(pkValue);
            }
            paramSql.append("?,");
            // 字段信息
            Map<String, String> fieldMap = dataEntry.getValue();
            JSONObject json = new JSONObject();
            // Every non-reserved entry becomes a column to write. fieldSet gathers the union
            // across all rows, so a field sent for only some rows is still written for every
            // inserted row; an updated row gets only the fields that it sent.
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {

                if (!PRI_KEY.equals(entry.getKey()) && !ROUTE_KEY.equals(entry.getKey())) {
                    String fname = entry.getKey();
                    // 对传输的数据进行校验，防止sql注入和EL表达式注入
                    if (isContainsSpecialChar(fname, CHAR_PATTERN)) {
                        throw new Exception("Parameter exception,please check fieldName。 " + fname);
                    }
                    json.put(entry.getKey(), entry.getValue());
                    fieldSet.add(entry.getKey());
                }
            }
            if (StringUtils.isNotBlank(fieldType) && !fieldType.toLowerCase().contains("char")) {
                // pkValue uses the same Long/String binding as the query parameters, so the string
                // comparison against existing keys below lines up.
                json.put("pkValue", Long.valueOf(pkValue));
            } else {
                json.put("pkValue", pkValue);
            }
            json.put(PRI_KEY, priKey);
            json.put(ROUTE_KEY, routeKey);
            originalList.add(json);
        }

        // 已存在的数据主键
        String existSql = "SELECT " + priKey + " FROM " + tableName + " WHERE flocaleid = '" + desLanguage + "' AND " + priKey + " in (";
        // 判断是否插入还是更新
        // The keys are looked up EXIST_QUERY_BATCH_SIZE at a time; each query takes one "?," per
        // key and drops the trailing comma: "?,?,?," becomes "?,?,?)". No keys, no query.
        List<String> existPKs = new ArrayList(10);
        for (List<Object> subParams : ListUtils.splitList(params, EXIST_QUERY_BATCH_SIZE)) {
            existPKs.addAll(getDesLanInfo(routeKey, priKey, existSql + paramSql.substring(0, subParams.size() * 2 - 1) + ")", subParams.toArray()));
        }

        // Both sides are compared as strings, so Long 1001 and a database value 1001 both become
        // "1001".
        Set<String> existPKSets = existPKs.stream().collect(Collectors.toSet());

        for (JSONObject json : originalList) {
            if (existPKSets.contains(json.get("pkValue").toString())) {
                updateList.add(json);
            } else {
                insertList.add(json);
            }
        }

        // 分批更新子表数据
        if (!updateList.isEmpty()) {
            // Updates run before inserts, each in sublists produced by ListUtils.splitList with
            // APPLY_INIT_BATCH_SIZE, and every sublist is a separate DB.executeBatch call (an update
            // sublist one call for each set of sent fields).
            List<List<JSONObject>> updateSubList = ListUtils.splitList(updateList, APPLY_INIT_BATCH_SIZE);
            for (int i = 0; i < updateSubList.size(); i++) {
                List<JSONObject> _updateList = updateSubList.get(i);
                // Rows are updated in groups by the fields they sent, so a column that a row did
                // not send keeps its stored text.
                Map<TreeSet<String>, List<JSONObject>> fieldGroups = _updateList.stream().collect(Collectors.groupingBy(
                        json -> json.keySet().stream().filter(fieldSet::contains).collect(Collectors.toCollection(TreeSet::new))));
                for (Map.Entry<TreeSet<String>, List<JSONObject>> fieldGroup : fieldGroups.entrySet()) {
                    if (!fieldGroup.getKey().isEmpty()) {
                        handleUpdate(fieldGroup.getValue(), fieldGroup.getKey(), tableName, priKey, desLanguage, routeKey);
                    }
                }
            }
        }

        // 分批插入子表数据
        if (!insertList.isEmpty()) {
            List<List<JSONObject>> insertSubList = ListUtils.splitList(insertList, APPLY_INIT_BATCH_SIZE);
            for (int i = 0; i < insertSubList.size(); i++) {
                List<JSONObject> _insertList = insertSubList.get(i);
                handleInsert(_insertList, fieldSet, tableName, priKey, desLanguage, routeKey);
            }
        }
    }

    /**
     * Builds one INSERT for the whole chunk and binds one parameter array per row, in column
     * order.
     */
    private void handleInsert(List<JSONObject> lists, TreeSet<String> fieldSets, String tableName, String priKey, String desLanguage, String routeKey) {

        List<Object[]> paramLists = new ArrayList<>(10);
        StringBuilder insertSql = new StringBuilder(10);
        insertSql.append("INSERT INTO ");
        insertSql.append(tableName);
        // Column order is fpkid, the key column, flocaleid, then the fields in TreeSet order. For
        // fields {fname, fdesc} and key fid this gives "(fpkid, fid, flocaleid, fdesc,fname)
        // VALUES( ? , ? , ? ,?,?)".
        insertSql.append(" (fpkid, ").append(priKey).append(", flocaleid, ");
        StringBuffer valueBuffer = new StringBuffer(10);

        for (String field : fieldSets) {
            insertSql.append(field);
            insertSql.append(',');
            valueBuffer.append(",?");
        }
        // Removes the comma left after the last field name.
        insertSql.deleteCharAt(insertSql.length() - 1);
        insertSql.append(") VALUES( ? , ? , ? ");
        insertSql.append(valueBuffer);
        insertSql.append(") ");

        for (JSONObject value : lists) {
            List<Object> params = new ArrayList(10);
            // Every inserted row gets a freshly generated Uuid16 as its fpkid.
            params.add(Uuid16.create().toString());
            params.add(value.get("pkValue") == null? " " : value.get("pkValue"));
            params.add(desLanguage);
            for (String field : fieldSets) {
                // A field that this row did not send is written as a single space rather than
                // null.
                params.add(value.get(field) == null? " " : value.get(field));
            }
            paramLists.add(params.toArray());
        }
        DB.executeBatch(new DBRoute(routeKey), insertSql.toString(), paramLists);
    }

    /**
     * Builds one UPDATE for the chunk that sets every collected field, matched on key column and
     * locale.
     */
    private void handleUpdate(List<JSONObject> lists, TreeSet<String> fieldSets, String tableName, String priKey, String desLanguage, String routeKey) {
        List<Object[]> paramLists = new ArrayList<>(10);
        StringBuilder updateSql = new StringBuilder(10);
        updateSql.append("UPDATE ");
        updateSql.append(tableName);
        updateSql.append(" SET ");
        for (String field : fieldSets) {
            updateSql.append(field);
            updateSql.append("= ? ,");
        }
        // Removes the trailing comma, giving for example "UPDATE t_x_l SET fdesc= ? ,fname= ?
        // WHERE fid = ? AND flocaleid = ? ".
        updateSql.deleteCharAt(updateSql.length() - 1);
        updateSql.append(" WHERE ");
        updateSql.append(priKey);
        updateSql.append(" = ? AND flocaleid = ? ");

        for (JSONObject value : lists) {
            List<Object> params = new ArrayList(10);
            // Parameter order must mirror the SQL: the fields in sorted order, then the key value,
            // then the locale.
            for (String field : fieldSets) {
                params.add(value.get(field) == null? " " : value.get(field));
            }
            params.add(value.get("pkValue"));
            params.add(desLanguage);
            paramLists.add(params.toArray());
        }
        DB.executeBatch(new DBRoute(routeKey), updateSql.toString(), paramLists);
    }

    /**
     * 用于判断要更新数据是否存在于数据库中
     */
    private List<String> getDesLanInfo(String routeKey, String priKey, String selectSql, Object[] pkValues) {
        return DB.query(new DBRoute(routeKey), selectSql, pkValues, new ResultSetHandler<List>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> queryPKs = new ArrayList(10);
                while (rs.next()) {
                    String pkValue = rs.getObject(priKey).toString();
                    queryPKs.add(pkValue);
                }
                return queryPKs;
            }
        });
    }

    /**
     * Returns true when the trimmed string does not match the anchored pattern, so callers reject
     * input on true. The pattern is compiled on every call.
     */
    private boolean isContainsSpecialChar(String str, String pattern) {
            Pattern compiled = Pattern.compile(pattern);
            Matcher matcher = compiled.matcher(str.trim());

            if (matcher.find()) {
                return false;
            }
            return true;
    }

    /**
     * 获取表的字段属性
     */
    private List<FieldInfo> getTableFieldInfo(String routeKey, String tableName) {
        // Column metadata comes from the route named by routeKey, the same route later used for
        // the writes.
        return DB.getFieldInfo(DBRoute.of(routeKey), tableName);
    }
}
