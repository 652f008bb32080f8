/*
 * Exposes a POST endpoint that lists design-time apps for the given clouds, each tagged with its
 * cloud id and inheritance path. For each cloud id it calls the dev-portal BizAppService through
 * DevportalDispatchServiceHelper, using one shared query-parameter object, and merges the returned
 * app objects by id. It then queries bos_devportal_bizapp once for all collected ids and copies
 * each row's inheritPath onto the matching app object. A super user or an admin user is required,
 * and any failure is logged and returned as a localized error.
 */
package kd.bos.inte.service.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.api.DesignAppQueryParams;
import kd.bos.devportal.util.DevportalDispatchServiceHelper;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

@ApiController(value = "tc", desc = "get design time app info api")
public class GetDesignTimeAppInfoApi implements Serializable {

    private static final long serialVersionUID = -4353700007242012879L;

    private static final int CLOUD_ID_PARAM_INDEX = 0;
    private static final int ONLY_ORIGINAL_PARAM_INDEX = 1;
    private static final int ONLY_VISIBLE_PARAM_INDEX = 2;
    private static final int ONLY_ACTIVE_PARAM_INDEX = 3;

    /**
     * Transient, so it is null after deserialization and is re-created at the start of the
     * request.
     */
    private transient Log logger = LogFactory.getLog(getClass());

    @ApiPostMapping("getDesigntimeAppInfoV2")
    public CustomApiResult<List<Object>> getDesigntimeAppInfoV2(@ApiParam("cloudID") List<String> cloudIds,
                                                                @ApiParam("onlyOriginal") boolean onlyOriginal,
                                                                @ApiParam("onlyVisible") boolean onlyVisible,
                                                                @ApiParam("onlyActive") boolean onlyActive) {
        if (logger == null) {
            logger = LogFactory.getLog(getClass());
        }

        logger.info("获取包含继承关系的应用信息需要查询的云：" + cloudIds);
        // An empty or null cloud list returns success with null data before the permission check
        // runs.
        if (CollectionUtil.isEmpty(cloudIds)) {
            return CustomApiResult.success(null);
        }
        long currUserId = RequestContext.get().getCurrUserId();
        //super user or app manager
        boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if(!isSuperUser && !isSuperAdmin){
            return CustomApiResult.fail("-1", "permission error");
        }
        try {
            // One parameter object is reused for every cloud; only the cloud id changes per
            // iteration, so the three flags and the blacklist setting apply to all clouds.
            DesignAppQueryParams queryParams = new DesignAppQueryParams();
            queryParams.setIncludeBlackList(true);
            queryParams.setOnlyActive(onlyActive);
            queryParams.setOnlyVisible(onlyVisible);
            queryParams.setOnlyOriginal(onlyOriginal);

            Map<String, JSONObject> appIdObjMap = new HashMap<>(16);

            for (String cloudId : cloudIds) {
                queryParams.setCloudId(cloudId);

                // The service result is cast to a list whose elements are treated as JSONObject
                // below; another element type would throw and end in the catch.
                List<Object> appInfos = (List<Object>) DevportalDispatchServiceHelper.invokeBOSService("BizAppService", "getDesignAppInfos",
                        new Object[]{queryParams});
                for (Object appInfo : appInfos) {
                    JSONObject appObj = (JSONObject) appInfo;
                    appObj.put("cloudId", cloudId);
                    // Apps are keyed by id, so an app returned for two clouds appears once,
                    // carrying the cloudId of the cloud queried last.
                    appIdObjMap.put(appObj.getString("id"), appObj);
                }
            }
            // A single query fetches inheritPath for every collected id instead of one query per
            // app.
            DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp", "id,inheritPath",
                    new QFilter("id", "in", appIdObjMap.keySet()).toArray());
            for (DynamicObject bizApp : bizApps) {
                String bizAppId = bizApp.getString("id");
                JSONObject appObj = appIdObjMap.get(bizAppId);
                // Rows whose id has no collected app object are skipped, and apps with no row get
                // no inheritPath key.
                if (appObj == null) {
                    continue;
                }
                appObj.put("inheritPath", bizApp.getString("inheritPath"));
            }
            // The list follows HashMap iteration order, not the order of the clouds or of the
            // service results.
            return CustomApiResult.success(new ArrayList<>(appIdObjMap.values()));
        } catch (Exception e) {
            logger.error("获取包含继承关系的应用信息失败，异常信息" + e.getMessage(), e);
            return CustomApiResult.fail(ApiErrorCode.ERROR.getStatusCode(),
                    ResManager.loadKDString("获取包含继承关系的应用信息失败。", "GetDesignTimeAppInfoApi_0",
                            "bos-mservice-int", new Object[0]));
        }
    }
}
