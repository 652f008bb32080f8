/*
 * Checks that the caller is a super user or an admin user for "10", then passes a prompt request
 * identified by file name, MD5, language number and project name to GetPromptServiceImpl and
 * returns its result unchanged.
 */
package kd.bos.inte.service;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.helper.GetPromptServiceImpl;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetPromptApiService implements IBillWebApiPlugin{

    private static final Log logger = LogFactory.getLog(GetPromptApiService.class);

    /**
     * 服务调用入口
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if (!isSuperUser && !isSuperAdmin) {
            return ApiResult.fail("-1", "permission error");
        }
        // The full parameter map is logged at warn level on every call.
        logger.warn("GetPromptApiService.params = " + params);
        // The casts throw ClassCastException if a value is not a String, and with no try block
        // here such an exception leaves this method; a missing key yields null.
        String fileName = (String)params.get("fileName");
        String md5 =(String)params.get("md5");
        String lanNum = (String)params.get("lanNum");
        // The project value is read from the projectName key.
        String projectNum = (String)params.get("projectName");

        return new GetPromptServiceImpl().getPrompt(fileName, md5, lanNum, projectNum);
    }
}
