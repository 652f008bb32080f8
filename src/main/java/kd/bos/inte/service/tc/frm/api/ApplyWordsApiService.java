/*
 * Serves POST /tc/frame/applyWords, which runs the apply step of the word framework. The caller
 * must first pass the permission checks. Then a null request, or one with no apply resource
 * entities, is rejected. Only after that is the APPLY executor taken from ExecuteFactory, and
 * whatever its work call returns becomes the success payload. An exception from building or
 * running the executor is logged and returned as an EXECUTION_FAIL result, so it does not
 * propagate to the caller.
 */
package kd.bos.inte.service.tc.frm.api;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyRequest;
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
 * @description: This is interface of the general framework for apply service
 */
@ApiController(value = "tc", desc = "This is interface of the general framework for apply service")
@ApiMapping("/tc/frame/")
public class ApplyWordsApiService implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(ApplyWordsApiService.class);

    @ApiPostMapping(value = "applyWords", desc = "Apply Words")
    public CustomApiResult<Object> applyWords(@ApiRequestBody("requestParam") ApplyRequest requestParam) {
        // The user id comes from the thread's request context, not from the request body, so the
        // check applies to whoever made the call.
        long currUserId = RequestContext.get().getCurrUserId();
        boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
        // Either right is enough. Only a user with neither is refused, and this happens before the
        // body is read.
        if (!isSuperUser && !isSuperAdmin) {
            return CustomApiResult.fail("-1", "permission error");
        }
        // request empty
        if (requestParam == null) {
            return CustomApiResult.fail(ExecuteStateEnum.REQUEST_NULL.getCode(), ExecuteStateEnum.REQUEST_NULL.getDescription());
        }
        // request params resource empty
        if (requestParam.getApplyResourceEntities().size() == 0){
            return CustomApiResult.fail(ExecuteStateEnum.RESOURCE_NULL.getCode(), ExecuteStateEnum.RESOURCE_NULL.getDescription());
        }
        // Catching here keeps executor failures inside the API result instead of surfacing as an
        // unhandled error.
        try {
            Executor executor = ExecuteFactory.createExecutor(MatchStateEnum.APPLY);
            // The executor result is passed through unchanged.
            return CustomApiResult.success(executor.work(requestParam));
        } catch (Exception e) {
            // The full exception goes only to the log. The caller receives the generic
            // EXECUTION_FAIL code and description.
            LOGGER.error("ApplyWordsApiService applyWords", e);
            return CustomApiResult.fail(ExecuteStateEnum.EXECUTION_FAIL.getCode(), ExecuteStateEnum.EXECUTION_FAIL.getDescription());
        }
    }
}
