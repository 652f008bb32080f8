/*
 * Starts a metadata rebuild for a set of apps in the background and reports the outcome through a
 * cache entry keyed by the caller's task id. doCustomService performs the same super-user or admin
 * check and decodes appIds and taskId. It then submits a one-off task that calls
 * MetadataService.rebuildByApps and stores a "Running" status. The task writes either a per-app
 * result summary or an error status under the same key. Every entry is JSON kept for six hours
 * under the batchRebuildMeta cache type, so the outcome can be read back with the same taskId.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.cache.InteCacheMrg;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.web.DispatchServiceHelper;

/**
 * 批量重构元数据服务类
 */
public class BatchRebuildMetadataService implements IBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(BatchRebuildMetadataService.class);
    /**
     * Service name passed to DispatchServiceHelper for the rebuildByApps call.
     */
    private static final String METADATA_SERVICE = "MetadataService";
    /**
     * Key in each per-app result whose list holds the failures reported for that app.
     */
    private static final String FAILED = "failed";
    private static final String SUCCESS = "success";
    private static final String SUCCESS_INFO = "successInfo";
    private static final String ERROR_INFO = "errorInfo";
    /**
     * Holds "Running" in the status written at submission, and a TimeServiceHelper.now() value
     * once the task has finished or failed.
     */
    private static final String END_TIME = "endTime";
    private static final String BATCHREBUILDMETA = "batchRebuildMeta";


    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        try {
            // 权限判断。当前登录的用户是管理员或超级管理员
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }

            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            // Each value is decompressed on its own when isEncrypt is true; a missing parameter
            // throws and is returned through ApiResult.ex.
            String appIds = isEncrypt ? GzipUtils.uncompress(params.get("appIds").toString(), "utf-8") : params.get("appIds").toString();
            String taskId = isEncrypt ? GzipUtils.uncompress(params.get("taskId").toString(), "utf-8") : params.get("taskId").toString();


            // Only appIds is checked for emptiness; taskId is used as the cache key whatever it
            // holds.
            if (StringUtils.isEmpty(appIds)) {
                return ApiResult.fail(ResManager.loadKDString("appIds不能为空。", "BatchRebuildMetadataService_1", "bos-mservice-int", new Object[0]));
            }

            Map<String, Object> runningResult = new HashMap(4);
            // The "Running" status is written before the task is submitted, so that it cannot overwrite
            // the result of a task that finishes first.
            runningResult.put(SUCCESS, true);
            runningResult.put(END_TIME, "Running");
            InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, JSON.toJSONString(runningResult, true), 6, TimeUnit.HOURS);
            // The lambda runs on the thread pool, so this method returns success without waiting
            // for the rebuild to finish.
            ThreadPools.executeOnceIncludeRequestContext("BatchRebuildMetadata_appIds",
                    () -> {
                        Map<String, Object> appsMap = new HashMap(4);
                        try {
                            String resString = "";
                            // 重构元数据 调用标准API
                            List<String> rebuildAppParams = Arrays.asList(appIds.split("-"));

                            // Passes true and the id list; the result is a map from app id to that
                            // app's result map.
                            Map<String, Object> resultApps = (Map) DispatchServiceHelper.invokeBOSService(METADATA_SERVICE, "rebuildByApps", new Object[]{true, rebuildAppParams});

                            List<Map<String, Object>> appInfoList = new ArrayList(4);

                            boolean success = true;

                            for (Map.Entry<String, Object> entry : resultApps.entrySet()) {
                                Map<String, Object> map  = new HashMap(4);
                                Map<String, Object> appResult = (Map<String, Object>) entry.getValue();
                                // An app counts as failed only when its failed entry is a
                                // non-empty list, and that list is copied to errorInfo.
                                if (appResult.get(FAILED) != null && ((List) appResult.get(FAILED)).size() > 0) {
                                    success = false;
                                    map.put(SUCCESS, false);
                                    map.put(ERROR_INFO, appResult.get(FAILED));
                                } else {
                                    map.put(SUCCESS, true);
                                }
                                // appNumber is always left empty; only appId, taken from the
                                // result map key, identifies the app.
                                map.put("appNumber", "");
                                map.put("appId", entry.getKey());
                                appInfoList.add(map);
                            }

                            // An empty result map also marks the whole run as failed, even though
                            // no app reported a failure.
                            if (resultApps.isEmpty()) {
                                success = false;
                            }
                            appsMap.put(SUCCESS, success);
                            appsMap.put(END_TIME, TimeServiceHelper.now());
                            appsMap.put("rebuildInfo", appInfoList);
                            resString = JSON.toJSONString(appsMap, true);
                            logger.info("任务ID：" + taskId + " 执行结果：" + resString);
                            InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, resString, 6, TimeUnit.HOURS);
                        } catch (Exception e) {
                            logger.error("任务ID：" + taskId + " 执行异常：" + e.getLocalizedMessage());
                            appsMap.put(SUCCESS, false);
                            appsMap.put("rebuildInfo", null);
                            appsMap.put(END_TIME, TimeServiceHelper.now());
                            InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, JSON.toJSONString(appsMap, true), 6, TimeUnit.HOURS);
                        }
                    });

            return ApiResult.success(ResManager.loadKDString("应用成功", "BatchRebuildMetadataService_0", "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            return ApiResult.ex(exp);
        }

    }

}
