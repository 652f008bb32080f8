/*
 * Returns every key/value of a prompt resource bundle, looked up by project name and locale, as a
 * flat map. It applies the same super-user-or-admin gate as the metadata controller before
 * touching the bundle. A bundle that is missing, or reported as the "NONEXISTENT_BUNDLE" marker,
 * still yields success with an empty map, while an exception yields failure code "101".
 */
package kd.bos.inte.service.webapi.Controller;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.cache.PromptResourceUtils;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

@ApiController(value = "cts", desc = "prompt get multilang api")
@ApiMapping("/prompt/lang")
public class PromptResourceController {

    private static final Log log = LogFactory.getLog(PromptResourceController.class);

    @ApiPostMapping("/getString")
    public CustomApiResult<Map<String,String>> getString(@ApiParam(value = "baseName", required = true)String projectName , @ApiParam(value = "locale", required = true)Locale locale){

        try {
            final long currUserId = RequestContext.get().getCurrUserId();
            final boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            final boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return CustomApiResult.fail("-1", "permission error");
            }
            ResourceBundle bundle = PromptResourceUtils.getResourceBundle(projectName,locale);
            // The marker check compares toString() ignoring case, so any bundle whose text form
            // matches is treated as not found.
            if (bundle != null && !bundle.toString().equalsIgnoreCase("NONEXISTENT_BUNDLE")) {
                return CustomApiResult.success(resourceBundleToMap(bundle));
            }else {
                log.info("PromptResourceController :"+projectName+" not found");
            }
        } catch (Exception e) {
            log.error("PromptResourceController", e);
            return CustomApiResult.fail("101", "PromptResourceController error");
        }
        // Reached only when no usable bundle was found; callers cannot tell a missing bundle from
        // an empty one.
        return  CustomApiResult.success(new HashMap<>());
    }


    private static Map<String, String> resourceBundleToMap(ResourceBundle bundle) {
        Map<String, String> map = new HashMap<>(16);
        // keySet() includes keys inherited from parent bundles, and getString throws
        // ClassCastException for a non-string value, which the caller's catch turns into the "101"
        // failure.
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

}
