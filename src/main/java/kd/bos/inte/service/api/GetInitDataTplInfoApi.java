/*
 * Serves an open API endpoint that tells super users and administrators which initialization-data
 * tables each application uses. Record rows are indexed by table name. Config rows are filtered by
 * the requested app numbers, and each kept row enriches its table's record map. The result is
 * grouped per app, wrapped with the product type, serialized to JSON and gzip-compressed as the
 * success payload.
 */
package kd.bos.inte.service.api;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.permission.factory.PermServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.collections.CollectionUtils;

@ApiController(
        value = "tc",
        desc = "get initData tpl info api"
)
public class GetInitDataTplInfoApi implements Serializable {
    private static final long serialVersionUID = 3815618311652200267L;
    private transient Log logger = LogFactory.getLog(GetInitDataTplInfoApi.class);

    @ApiPostMapping({"/getInitdataTplInfo"})
    public CustomApiResult<Object> GetInitDataTplInfo(@ApiParam("appIds") String appIds) throws IOException {
        // Access needs either super-user status or the admin check with type "10". Otherwise a
        // failure with code -1 is returned before any query runs.
        long currUserId = RequestContext.get().getCurrUserId();
        // 超级管理员或者管理中心管理员
        boolean isSuperUser = getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if (!isSuperUser && !isSuperAdmin) {
            return CustomApiResult.fail("-1", "permission error");
        }
        // An empty list means no app filter. A value such as "bos,fi" becomes ["bos", "fi"]; the
        // split does not trim, so spaces stay in the app numbers.
        List<String> appIdList = new ArrayList<>(10);
        if (!StringUtils.isEmpty(appIds)) {
            appIdList = Arrays.asList(appIds.split(","));
        }
        // 组装record配置
        DynamicObjectCollection initDataRecord = QueryServiceHelper.query("inte_initdata_record", "id,tablename,masterids_tag", null);
        // Keyed by table name, so a later record row for the same table replaces an earlier one;
        // masterIds is stored as a string array.
        Map<String, Map<String, Object>> table2Record = new HashMap<>(16);
        for (DynamicObject dynamicObject : initDataRecord) {
            String tableName = dynamicObject.getString("tablename");
            String ids = dynamicObject.getString("masterids_tag");
            Map<String, Object> map = new HashMap<>();
            map.put("tableName", tableName);
            map.put("masterIds", ids.split(","));
            table2Record.put(tableName, map);
        }

        // 组装app-table配置
        String productType = "";
        DynamicObjectCollection initDataConf = QueryServiceHelper.query("inte_initdata_conf", "id,producttype,appnumber,tablename,pkname,fieldname,routekey", null);
        if (CollectionUtils.isNotEmpty(initDataConf)) {
            // The product type comes from the first config row only and stays empty when there are
            // no config rows.
            productType = initDataConf.get(0).getString("producttype");
        }

        Map<String, List<Map<String, Object>>> app2Config = new HashMap<>();
        for (DynamicObject dynamicObject : initDataConf) {
            String appNumber = dynamicObject.getString("appnumber");
            if (CollectionUtils.isNotEmpty(appIdList) && !appIdList.contains(appNumber)) {
                continue;
            }
            // The list is created before the record lookup, so an app whose tables all lack a
            // record still appears, with an empty tables list.
            List<Map<String, Object>> tableConfig = app2Config.computeIfAbsent(appNumber, v -> new ArrayList<>());
            String tableName = dynamicObject.getString("tablename");
            Map<String, Object> config = table2Record.get(tableName);
            if (config == null) {
                logger.info("GetInitDataTplInfo:" + tableName + "在record表中无记录");
                continue;
            }
            // Each app gets its own copy of the record map, so apps sharing a table keep their own
            // route key, key and fields.
            config = new HashMap<>(config);
            config.put("routeKey", dynamicObject.getString("routekey"));
            config.put("pkName", dynamicObject.getString("pkname"));
            String columns = dynamicObject.getString("fieldname");
            config.put("fieldName", columns.split(","));
            tableConfig.add(config);
        }
        List<Map<String, Object>> appConfigList = new ArrayList<>(10);
        app2Config.forEach((k, v) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("app", k);
            map.put("tables", v);
            appConfigList.add(map);
        });

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("productType", productType);
        resultMap.put("apps", appConfigList);
        // The payload is the gzip-compressed UTF-8 JSON text, not the map itself.
        return CustomApiResult.success(GzipUtils.compress(SerializationUtils.toJsonString(resultMap), "utf-8", false));
    }

    /**
     * Looks the permission service up by name from the factory on every call.
     */
    private static PermissionServiceHelper getPermissionServiceHelper() {
        return (PermissionServiceHelper) PermServiceFactory.getService("PermissionServiceHelper");
    }
}
