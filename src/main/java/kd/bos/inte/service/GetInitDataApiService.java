/*
 * Reads translated field values from multilingual tables for a batch of requests and returns them
 * per request. doCustomService checks that the caller is a super user or an admin user for "10",
 * validates every table name against TABLE_PATTERN, and groups the requests by table. For each
 * group it checks the source language, key and field names against CHAR_PATTERN, builds one SELECT
 * over all distinct key and field columns filtered by flocaleid, and runs it through
 * getConsolidatedDataInfo on that group's route. extractFieldData then slices the shared rows into
 * a key-to-value map for each request, tagged with its fieldid, and the list is returned as JSON
 * under data.
 */
package kd.bos.inte.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetInitDataApiService implements IBillWebApiPlugin {

    private static Log logger = LogFactory.getLog(GetInitDataApiService.class);

    public static final String TABLE_PATTERN =  "^[A-Za-z0-9_]*(_l|_L)$";
    public static final String CHAR_PATTERN = "^[a-zA-Z0-9_]*$";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }
            //数据格式
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)params.get("data");
            List<Map<String, Object>> resList = new ArrayList<>();
            Map<String, Object> retData = new HashMap<>();
            
            //按照tablename、源语言和路由分类
            Map<String, List<Map<String, Object>>> tableGroupMap = new HashMap<>();
            
            //对参数的tablename进行校验
            for (Map<String, Object> map : dataList) {
                String tableName = map.get("tablename").toString();
                if (isContainsSpecialChar(tableName, TABLE_PATTERN)) {
                    throw new Exception("Parameter exception,please check tablename parameter。 " + tableName);
                }
                // Grouping lets requests on the same table, source language and route share one
                // query; keys are case-sensitive, so t_a_l and T_A_L form two groups.
                tableGroupMap.computeIfAbsent(tableName + "," + map.get("srlannum") + "," + map.get("routekey"), k -> new ArrayList<>()).add(map);
            }

            for (Map.Entry<String, List<Map<String, Object>>> entry : tableGroupMap.entrySet()) {
                List<Map<String, Object>> queries = entry.getValue();
                // 同一组的tablename、源语言和路由相同，取第一个参数的表名、源语言和路由
                String tableName = queries.get(0).get("tablename").toString();
                String srLanNum = queries.get(0).get("srlannum").toString();
                if (isContainsSpecialChar(srLanNum, CHAR_PATTERN)) {
                    throw new Exception("Parameter exception,please check targetLanguage parameter。 " + srLanNum);
                }

                String routeKey = queries.get(0).get("routekey").toString();

                Set<String> allFields = new HashSet<>(10);
                Set<String> allPkNames = new HashSet<>(10);

                // 收集所有的 fieldname 和 pkname
                for (Map<String, Object> query : queries) {
                    // The sets drop duplicate column names, so two requests for the same field add
                    // it to the SELECT once; a name that fails the check throws and abandons the
                    // whole batch.
                    allPkNames.add(query.get("pkname").toString());
                    allFields.add(query.get("fieldname").toString());
                    if (isContainsSpecialChar(query.get("pkname").toString(), CHAR_PATTERN)) {
                        throw new Exception("Parameter exception,please check pkname parameter。 " + query.get("pkname").toString());
                    }
                    if (isContainsSpecialChar(query.get("fieldname").toString(), CHAR_PATTERN)) {
                        throw new Exception("Parameter exception,please check fieldname parameter。 " + query.get("fieldname").toString());
                    }
                }

                // 构建SQL查询
                StringBuilder sql = new StringBuilder("SELECT ");
                // Example: tablename t_bd_l, srlannum zh_CN, keys {fid} and fields {fname} give
                // SELECT fid, fname FROM t_bd_l WHERE flocaleid = 'zh_CN'. A column that is both
                // key and field appears twice in the list.
                sql.append(String.join(", ", allPkNames)).append(", ");
                sql.append(String.join(", ", allFields));
                sql.append(" FROM ").append(tableName);
                // The language number is written into the SQL as a quoted literal, after it has
                // passed CHAR_PATTERN above.
                sql.append(" WHERE flocaleid = '").append(srLanNum).append("'");


                // 执行SQL查询
                List<Map<String, Object>> results = getConsolidatedDataInfo(sql.toString(), routeKey, allPkNames, allFields);

                // 处理返回的结果
                for (Map<String, Object> query : queries) {
                    String pkName = query.get("pkname").toString();
                    String fieldName = query.get("fieldname").toString();
                    // Each request gets its own map built from the group's rows; results keep
                    // request order within a group, while the groups themselves follow HashMap
                    // order.
                    Map<String, Object> dataInfo = extractFieldData(results, pkName, fieldName);

                    // fieldid shares the map with the key-value pairs and links the result back to
                    // its request.
                    dataInfo.put("fieldid", query.get("fieldid"));
                    resList.add(dataInfo);
                }
            }

            retData.put("data", resList);

            return ApiResult.success(SerializationUtils.toJsonString(retData));
        }
        catch (Exception exp) {
            logger.error("GetInitDataApiService error", exp);
            return ApiResult.ex(exp);
        }
    }

    /**
     * Builds a map from key value to field value over all rows, both as strings; rows where either
     * is null are skipped, and a repeated key keeps the last row's value.
     */
    private Map<String, Object> extractFieldData(List<Map<String, Object>> results, String pkName, String fieldName) {
        Map<String, Object> extracted = new HashMap<>();
        for (Map<String, Object> result : results) {
            Object pkValue = result.get(pkName);
            Object fieldValue = result.get(fieldName);
            if (pkValue != null && fieldValue != null) {
                extracted.put(pkValue.toString(), fieldValue.toString());
            }
        }
        return extracted;
    }

    /**
     * Reads every listed key and field column of every row by name, as a string, into a map keyed
     * by that column name. Passing null as the parameter array fits SQL with no placeholders, and
     * all rows are held in memory at once.
     */
    private List<Map<String, Object>> getConsolidatedDataInfo(String sql, String routeKey, Set<String> pkNames, Set<String> fieldNames) {
        return DB.query(new DBRoute(routeKey), sql, null, new ResultSetHandler<List<Map<String, Object>>>() {
            @Override
            public List<Map<String, Object>> handle(ResultSet rs) throws SQLException {
                List<Map<String, Object>> results = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (String pkName : pkNames) {
                        row.put(pkName, rs.getString(pkName));
                    }
                    for (String fieldName : fieldNames) {
                        row.put(fieldName, rs.getString(fieldName));
                    }
                    results.add(row);
                }
                return results;
            }
        });
    }



    private Map<String, Object> getDataInfo(StringBuilder sql, String routeKey) {
        return DB.query(new DBRoute(routeKey), sql.toString(), null, new ResultSetHandler<Map<String, Object>>() {
            @Override
            public Map<String, Object> handle(ResultSet rs) throws SQLException {
                Map<String, Object> dataInfo = new HashMap<>(16);
                while (rs.next()) {
                    dataInfo.put(rs.getString(1), rs.getString(2));
                }
                return dataInfo;
            }
        });
    }

    
    /**
     * Returns true when the trimmed input fails to match the anchored pattern, so callers throw on
     * true; a null input throws NullPointerException.
     */
    private boolean isContainsSpecialChar(String str, String pattern) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str.trim());
        if (m.find()) {
            return false;
        } else {
            return true;
        }
    }
}
