/*
 * Serves a web API that checks a telephone number against one or more countries. The caller must
 * be a super user or admin user. The comma-separated country list is split and passed with the
 * trimmed number to the platform TelephoneService, and the service's result map is returned as a
 * JSON string.
 */
package kd.bos.inte.service;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.i18n.api.telephone.TelephoneService;
import kd.bos.permission.factory.PermServiceFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TelephoneNumberService implements IBillWebApiPlugin{


    @Override
    public ApiResult doCustomService(Map<String, Object> args) {
    	
    	// The permission check sits outside the try block, so an exception raised there is not
    	// turned into an ApiResult.
    	long currUserId = RequestContext.get().getCurrUserId();
		getPermissionServiceHelper();
		boolean isSuperUser = PermissionServiceHelper.isSuperUser(currUserId);
        getPermissionServiceHelper();
        boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(currUserId, "10");
		if (!isSuperUser && !isSuperAdmin) {
			return ApiResult.fail("-1", "permission error");
        }
    	
        try{
            TelephoneService telephoneService = ServiceFactory.getService(TelephoneService.class);
            // A missing countryNumbers or telephoneNumber key causes a NullPointerException, which
            // the catch returns through ApiResult.ex.
            String countryNumbers = args.get("countryNumbers").toString().trim();
            String telephoneNumber = args.get("telephoneNumber").toString().trim();
            // Only the whole list is trimmed, so an input of "86, 1" yields "86" and " 1" with its
            // space kept.
            String[] countryNumberArray = countryNumbers.split(",");

            Map<String , String> results = telephoneService.verifyTelephoneNumberFormat(telephoneNumber,countryNumberArray);
                   return ApiResult.success(SerializationUtils.toJsonString(results));
        }catch (Exception e){
            return ApiResult.ex(e);
        }
    }
    private static PermissionServiceHelper getPermissionServiceHelper() {

        return (PermissionServiceHelper) PermServiceFactory
                .getService("PermissionServiceHelper");
    }

}
