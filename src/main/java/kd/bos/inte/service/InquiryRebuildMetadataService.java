/*
 * Returns the cached result of a batch metadata-rebuild task, looked up by task id under the
 * batchRebuildMeta cache type. After the usual super-user or admin check, isEncrypt decides
 * whether the incoming task id is Gzip-decompressed. The same flag decides whether the outgoing
 * result is compressed, so it governs both directions. When nothing is cached, an empty JSON
 * object string is returned instead of null.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.cache.InteCacheMrg;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;

/**
 *  查询批量重建元数据任务的缓存结果
 */
public class  InquiryRebuildMetadataService implements IBillWebApiPlugin {
    private static final String BATCHREBUILDMETA = "batchRebuildMeta";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }

            // Any value other than the text true, ignoring case, gives false, and that includes a
            // missing parameter, which String.valueOf turns into "null".
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));// 是否压缩

            String taskId = isEncrypt ? GzipUtils.uncompress(params.get("taskId").toString(), "utf-8") : params.get("taskId").toString();
            String cacheResult = null;
            // A null cache entry becomes "{}", so the caller always receives a JSON string.
            if (InteCacheMrg.getCache(BATCHREBUILDMETA, taskId) ==null){
                cacheResult = new JSONObject().toString();
            }else {
                cacheResult = InteCacheMrg.getCache(BATCHREBUILDMETA, taskId);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("result", isEncrypt ? GzipUtils.compress(cacheResult, "utf-8") : cacheResult);
            return ApiResult.success(SerializationUtils.toJsonString(result));
        }catch (Exception e){
            return ApiResult.ex(e);
        }
    }
}
