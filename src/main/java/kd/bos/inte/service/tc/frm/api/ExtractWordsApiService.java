package kd.bos.inte.service.tc.frm.api;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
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
 * @description: This is interface of the general framework for extract service
 */
@ApiController(value = "tc", desc = "This is interface of the general framework for extract service")
@ApiMapping("/tc/frame/")
public class ExtractWordsApiService implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(ExtractWordsApiService.class);

    @ApiPostMapping(value = "extractWords", desc = "Extract Words")
    public CustomApiResult<Object> extractWords(@ApiRequestBody("requestParam") ExtractRequest requestParam) {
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
        if (requestParam.getExtractResourceEntities().size() == 0){
            return CustomApiResult.fail(ExecuteStateEnum.RESOURCE_NULL.getCode(), ExecuteStateEnum.RESOURCE_NULL.getDescription());
        }
        try {
            Executor executor = ExecuteFactory.createExecutor(MatchStateEnum.EXTRACT);
            return CustomApiResult.success(executor.work(requestParam));
        } catch (Exception e) {
            LOGGER.error("ExtractWordsApiService extractWords", e);
            return CustomApiResult.fail(ExecuteStateEnum.EXECUTION_FAIL.getCode(), ExecuteStateEnum.EXECUTION_FAIL.getDescription());
        }
    }
}
