/*
 * Validates that a multilingual table, a field in it and a primary-key column exist on a given
 * database route, and returns column metadata for the field and for the key in the main table. The
 * table name must end in _l, and stripping that suffix yields the main table, whose primary keys
 * must include pkname. Checks run in order and each failure returns its own code from 2 to 6,
 * while any exception is reported under code 0.
 */
package kd.bos.inte.service;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;

public class CheckInitDataExistApiService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }


            String routeKey = String.valueOf(params.get("routekey"));
            String tableName = String.valueOf(params.get("tablename"));
            // Lower-cased so the contains checks below match the lower-cased column names;
            // String.valueOf turns a missing parameter into the text "null", which then fails with
            // code 4 or 5.
            String fieldName = String.valueOf(params.get("fieldname")).toLowerCase();
            String pkName = String.valueOf(params.get("pkname")).toLowerCase();

            DBRoute route = DBRoute.of(routeKey);
            if (!tableName.toLowerCase(Locale.ENGLISH).endsWith("_l")) {
                return ApiResult.fail("tablename error", "2");
            }

            if (!DB.exitsTable(route, tableName)) {
                return ApiResult.fail("tablename not exist", "3");
            }

            List<FieldInfo> fieldInfoList = DB.getFieldInfo(route, tableName);
            // Collectors.toMap throws IllegalStateException if two column names differ only in
            // case, which ends in the catch with code 0.
            Map<String, FieldInfo> fieldsMap = fieldInfoList.stream().collect(Collectors.toMap(x -> x.getFieldName().toLowerCase(Locale.ROOT), Function.identity()));
            List<String> columnNames = fieldInfoList.stream().map(x -> x.getFieldName().toLowerCase(Locale.ROOT)).collect(Collectors.toList());

            if (!columnNames.contains(fieldName)) {
                return ApiResult.fail("fieldname not exist", "4");
            }

            if (!columnNames.contains(pkName)) {
                return ApiResult.fail("pkname not exist", "5");
            }

            // Cuts at the last _l regardless of case, e.g. T_BD_MATERIAL_L becomes T_BD_MATERIAL;
            // the suffix check above guarantees that the index is found.
            String mainTable = tableName.substring(0, tableName.toLowerCase().lastIndexOf("_l"));
            List<String> pkNames = DB.getPrimaryKeys(route, mainTable).stream().map(String::toLowerCase).collect(Collectors.toList());
            if (!pkNames.contains(pkName)) {
                return ApiResult.fail("pkname error", "6");
            }

            List<FieldInfo> mainFieldInfoList = DB.getFieldInfo(route, mainTable);
            Map<String, FieldInfo> mainFieldsMap = mainFieldInfoList.stream().collect(Collectors.toMap(x -> x.getFieldName().toLowerCase(Locale.ROOT), Function.identity()));

            Map<String, Object> result = new HashMap<>();
            // A missing entry becomes an empty string, but fieldName was already confirmed as a
            // column, so multiTable normally holds its FieldInfo.
            result.put("multiTable", fieldsMap.get(fieldName) == null ? "" : fieldsMap.get(fieldName));
            // mainTable holds the key column's metadata from the main table, where it exists
            // because pkName is among that table's primary keys.
            result.put("mainTable", mainFieldsMap.get(pkName) == null ? "" : mainFieldsMap.get(pkName));

            return ApiResult.success(result);
        }
        catch (Exception e) {
            return ApiResult.fail(e.getMessage(), "0");
        }
    }
}
