/*
 * Exposes a GET endpoint that, for a super user or an admin user, returns the environment's
 * default language. It reports the first enabled language flagged as default, or zh_CN if none is
 * flagged, wrapped as {"defaultLang": ...} JSON and gzip-compressed with UTF-8. Failures are
 * logged and returned as a localized error.
 */
package kd.bos.inte.service.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.permission.factory.PermServiceFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

@ApiController(value = "tc", desc = "get base info api")
public class GetBasicInfoApi implements Serializable {

    private static final long serialVersionUID = -4353700007243012879L;

    /**
     * Transient, so it is null after deserialization; getBasicInfo re-creates it on first use.
     */
    private transient Log logger = LogFactory.getLog(getClass());

    @ApiGetMapping("getBasicInfo")
    public CustomApiResult<String> getBasicInfo() {
        if(logger == null){
            logger = LogFactory.getLog(getClass());
        }
        long currUserId = RequestContext.get().getCurrUserId();
        //super user or app manager
        boolean isSuperUser = getPermissionServiceHelper().isSuperUser(currUserId);
        //app admin 10
        boolean isSuperAdmin = getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if(!isSuperUser && !isSuperAdmin){
            return CustomApiResult.fail("-1", "permission error");
        }

        try {

            Map<String, Object> basicInfoMap = new HashMap<>();
            // This is the fallback when no enabled language is marked default; the loop stops at
            // the first one that is.
            String defaultLang = "zh_CN";
            //默认语种
            List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
            for (EnabledLang enabledLang : enabledLangs) {
                if (enabledLang.isDefault) {
                    defaultLang = enabledLang.getNumber();
                    break;
                }
            }
            basicInfoMap.put("defaultLang", defaultLang);
            String result = JSONObject.toJSONString(basicInfoMap);
            logger.info("获取环境基本信息结果："+result);
            // The JSON, such as {"defaultLang":"zh_CN"}, is compressed before returning, so the
            // client must decompress it to read the value.
            return CustomApiResult.success(GzipUtils.compress(result, "UTF-8"));
        }catch (Exception e){
            logger.error("获取环境基本信息失败，异常信息："+ e.getMessage(), e);
            // The failure reply carries the generic API error status with a localized message, and
            // the cause goes only to the log.
            return CustomApiResult.fail(ApiErrorCode.ERROR.getStatusCode(),
                    ResManager.loadKDString("获取环境基本信息失败。", "GetBasicInfoApi_0",
                            "bos-mservice-int", new Object[0]));
        }

    }

    private static PermissionServiceHelper getPermissionServiceHelper() {
        return (PermissionServiceHelper) PermServiceFactory.getService("PermissionServiceHelper");
    }
}
