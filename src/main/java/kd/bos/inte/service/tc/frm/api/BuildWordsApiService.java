package kd.bos.inte.service.tc.frm.api;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
import kd.bos.inte.service.tc.frm.execute.ExecuteFactory;
import kd.bos.inte.service.tc.frm.execute.Executor;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * @description: This is interface of the general framework for build service
 */
@ApiController(value = "tc", desc = "This is interface of the general framework for build service")
@ApiMapping("/tc/frame/")
public class BuildWordsApiService implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(BuildWordsApiService.class);

    @ApiPostMapping(value = "buildWords", desc = "Build The file of Words")
    public CustomApiResult<Object> buildWords(@ApiRequestBody("requestParam") BuildRequest requestParam) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if (!isSuperUser && !isSuperAdmin) {
            return CustomApiResult.fail("-1", "permission error");
        }
        // request empty
        if (requestParam == null) {
            return CustomApiResult.fail(ExecuteStateEnum.REQUEST_NULL.getCode(), ExecuteStateEnum.REQUEST_NULL.getDescription());
        }
        // request params resource empty
        if (requestParam.getBuildResourceEntities().size() == 0){
            return CustomApiResult.fail(ExecuteStateEnum.RESOURCE_NULL.getCode(), ExecuteStateEnum.RESOURCE_NULL.getDescription());
        }
        try {
            Executor executor = ExecuteFactory.createExecutor(MatchStateEnum.BUILD);
            return CustomApiResult.success(executor.work(requestParam));
        } catch (Exception e) {
            LOGGER.error("BuildWordsApiService buildWords", e);
            return CustomApiResult.fail(ExecuteStateEnum.EXECUTION_FAIL.getCode(), ExecuteStateEnum.EXECUTION_FAIL.getDescription());
        }
    }
}
