/*
 * Accepts a posted list of language-install results and hands each one to
 * LanguageInstallService.updateStatus with the flag false. It answers with an empty success
 * result, or with a failure result carrying the exception message if any exception occurs.
 */
package kd.bos.inte.service.install.controller;

import java.util.List;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.inte.service.install.LanguageInstallService;
import kd.bos.inte.service.install.model.InstallResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

@ApiController(value = "cts",desc = "This is the callback interface for installing language packs")
public class InstallCallBackApiService implements IBillWebApiPlugin {

    private final static Log logger = LogFactory.getLog(InstallCallBackApiService.class);

    @ApiPostMapping("/langinstall/callback")
    public CustomApiResult<Boolean> callback(@ApiParam(value = "语言安装结果") List<InstallResult> installResultList){
        try {
            logger.info("callback param is = " + SerializationUtils.toJsonString(installResultList));
            // One service instance handles every result in the request, in list order.
            LanguageInstallService languageInstallService = new LanguageInstallService();
            // An exception from any item ends the loop, so the items after it are not updated and
            // the whole request reports failure.
            for (InstallResult installResult:installResultList){
                languageInstallService.updateStatus(installResult, false);
            }

            return CustomApiResult.success(null);

        }catch (Exception exp){
            logger.error("InstallCallBackApiService", exp);
            return CustomApiResult.fail("", exp.getMessage());
        }
    }

}
