/*
 * Reports the platform version by reading the fversion column for product cosmic_bos from
 * t_bas_industry_version on the meta route. A blank version is returned as a localized failure.
 * Otherwise productName and version are put in a map that is serialized to Base64 for the
 * response.
 */
package kd.bos.inte.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.util.StringUtils;

/**
 * cosmic 版本信息
 */
public class CosmicVersionInqueryApiService implements IBillWebApiPlugin {
    private static final Log logger = LogFactory.getLog(CosmicVersionInqueryApiService.class);
    public final static String PRO_NAME = "Cosmic";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        try {
            String sql = "select fid, fproductnumber, fversion, fupgradetime from t_bas_industry_version where fproductnumber in (?);";
            Object[] queryParams = new Object[] {"cosmic_bos"};
            // If several rows match, the loop keeps the last row's version; with no rows the empty
            // string remains and triggers the failure below.
            String version = DB.query(DBRoute.meta, sql, queryParams, resultSet -> {
                String _version = "";
                while (resultSet.next()) {
                    _version = resultSet.getString("fversion");
                }
                return _version;
            });
            if (StringUtils.isBlank(version)) {
                return ApiResult.fail(ResManager.loadKDString("版本信息获取失败。", "CosmicVersionInqueryApiService_0", "bos-mservice-int"));
            }
            Map<String,Object> result = new HashMap<>();
            result.put("productName", PRO_NAME);
            result.put("version", version);
            return ApiResult.success(SerializationUtils.serializeToBase64(result));
        }
        catch (Exception exp) {
            // The exception is logged in full, but the caller only receives a generic message.
            logger.error("CosmicVersionInqueryError", exp);
            return ApiResult.fail("Version inquiry failed, please try again later.");
        }
    }
}
