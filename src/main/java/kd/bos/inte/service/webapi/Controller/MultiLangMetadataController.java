/*
 * Exposes three POST endpoints under /metadata/lang that extract, apply and build multi-language
 * metadata files, each delegating to a static service method. Every endpoint runs the same gate
 * first: the current user from the request context must be a super user or an admin user for "10".
 * Otherwise a "-1" failure is returned and the service is never called. Any exception thrown from
 * the gate or the service is logged and turned into a "9999" failure carrying the exception
 * message. A success result wraps the service's list unchanged, so per-number failures still
 * appear inside it as entries with status false.
 */
package kd.bos.inte.service.webapi.Controller;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.bos.context.RequestContext;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.webapi.model.MultiLangMetadataApplyParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBaseResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataExtractParam;
import kd.bos.inte.service.webapi.service.MultiLangMetadataApplyService;
import kd.bos.inte.service.webapi.service.MultiLangMetadataBuildService;
import kd.bos.inte.service.webapi.service.MultiLangMetadataExtractService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Registered with the open API layer under the app value "tc"; the class mapping prefixes every
 * method path below.
 */
@ApiController(value = "tc", desc = "metadata multilang api")
@ApiMapping("/metadata/lang")
public class MultiLangMetadataController {

    private static final Log log = LogFactory.getLog(MultiLangMetadataController.class);

    @ApiPostMapping("/extractMultiLangFile")
    public CustomApiResult<List<MultiLangMetadataBaseResult<Map<String, Object>>>> extractMultiLangFile(
        @ApiRequestBody(value = "metadata multilang extract param", required = true) @Valid MultiLangMetadataExtractParam param) {

        try {
            // Both permission lookups run on every call; passing either one is enough to proceed.
            final long currUserId = RequestContext.get().getCurrUserId();
            final boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            final boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return CustomApiResult.fail("-1", "permission error");
            }

            // The service submits one task per requested number; numbers whose task throws are
            // left out of the returned list, so it can be shorter than the request.
            return CustomApiResult.success(MultiLangMetadataExtractService.extractMultiLangFile(param));
        } catch (Exception e) {
            log.error("extractMultiLangFile error", e);
            // e.getMessage() can be null for some exceptions, in which case the failure carries no
            // message text.
            return CustomApiResult.fail("9999", e.getMessage());
        }
    }

    @ApiPostMapping("/applyMultiLangFile")
    public CustomApiResult<List<MultiLangMetadataBaseResult<String>>> applyMultiLangFile(
        @ApiRequestBody(value = "metadata multilang apply param", required = true) @Valid MultiLangMetadataApplyParam param) {

        try {
            final long currUserId = RequestContext.get().getCurrUserId();
            final boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            final boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return CustomApiResult.fail("-1", "permission error");
            }

            // Entries come back in the order of the request's param list, minus any whose task
            // threw.
            return CustomApiResult.success(MultiLangMetadataApplyService.applyMultiLangFile(param));
        } catch (Exception e) {
            log.error("applyMultiLangFile error", e);
            return CustomApiResult.fail("9999", e.getMessage());
        }
    }

    @ApiPostMapping("/buildMultiLangFile")
    public CustomApiResult<List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>>> buildMultiLangFile(
        @ApiRequestBody(value = "metadata multilang build param", required = true) @Valid MultiLangMetadataBuildParam param) {

        try {
            final long currUserId = RequestContext.get().getCurrUserId();
            final boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            final boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return CustomApiResult.fail("-1", "permission error");
            }

            // One number can yield several entries, one per matching language file, or a single
            // failure entry if its build threw.
            return CustomApiResult.success(MultiLangMetadataBuildService.getMultiLangFile(param));
        } catch (Exception e) {
            log.error("buildMultiLangFile error", e);
            return CustomApiResult.fail("9999", e.getMessage());
        }
    }

}
