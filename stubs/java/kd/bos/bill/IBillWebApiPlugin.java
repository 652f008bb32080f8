// Stand-in for the platform interface kd.bos.bill.IBillWebApiPlugin: a web-API plug-in called with the request parameters.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {
    default ApiResult doCustomService(Map<String, Object> params) {
        return ApiResult.fail(getClass().getName() + " has no doCustomService");
    }
}
