/*
 * Checks, for a batch of primary-key values, whether a row for each key already exists in a given
 * table under a target locale, and marks the matches in the returned data. doCustomService first
 * requires the caller to be a super user or an admin user for "10". It then checks the table name
 * against TABLE_PATTERN and each key column name against CHAR_PATTERN through
 * isContainsSpecialChar, before either is spliced into SQL. For each entry it runs one SELECT 1
 * query on the basedata route, binding the key value and locale as parameters, and the mutated
 * input map is serialized to JSON as the response.
 */
package kd.bos.inte.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;

public class CheckDataExistApiService implements IBillWebApiPlugin {

    /**
     * Allows only ASCII letters, digits and underscores, and also the empty string, since the
     * quantifier is *.
     */
    public static final String CHAR_PATTERN = "^[a-zA-Z0-9_]*$";
    /**
     * Requires a name of letters, digits and underscores ending in _l or _L, e.g. t_bd_l matches
     * but t_bd does not.
     */
    public static final String TABLE_PATTERN = "^[A-Za-z0-9_]*(_l|_L)$";



    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }

            // Outer keys are the primary-key values; each inner map must carry a priKey column
            // name and may receive the exist flag.
            Map<String, Map<String, String>> dataInfo = (Map<String, Map<String, String>>)params.get("data");
            String desLanNumber = params.get("desLanNumber").toString();
            String tableName = params.get("tableName").toString();

            if (isContainsSpecialChar(tableName, TABLE_PATTERN)) {
                return ApiResult.fail("tablename error", "2");
            }


            for (Map.Entry<String, Map<String, String>> dataEntry : dataInfo.entrySet()) {
                String pkValue = dataEntry.getKey();
                String priKey = dataEntry.getValue().get("priKey");

                if (isContainsSpecialChar(priKey, CHAR_PATTERN)) {
                    throw new Exception("Parameter exception,please check priKey parameter\u3002");
                }

                StringBuilder selectSql = new StringBuilder();
                // Example: priKey fid gives " SELECT 1 FROM t_x_l WHERE fid = ? AND flocaleid = ?
                // ", with the outer key and desLanNumber bound to the two placeholders.
                String whereSql = priKey + " = ? AND flocaleid = ? ";
                selectSql.append(" SELECT 1 FROM ").append(tableName).append(" WHERE ").append(whereSql);

                Boolean exist = DB.query(DBRoute.basedata, selectSql.toString(), new Object[]{ pkValue, desLanNumber }, new ResultSetHandler<Boolean>() {
                    @Override
                    public Boolean handle(ResultSet rs) throws SQLException {
                        boolean exist = false;
                        while (rs.next()) {
                            exist = true;
                        }
                        return exist;
                    }
                });
                // Entries with no matching row are left without the exist key, so callers tell the
                // cases apart by whether the key is present, not by its value.
                if (exist) {
                    dataEntry.getValue().put("exist", "");
                }
            }

            return ApiResult.success(SerializationUtils.toJsonString(dataInfo));
        }
        catch (Exception exp) {
            return ApiResult.ex(exp);
        }

    }

    /**
     * Returns true when the trimmed string does not match the pattern; both patterns are anchored
     * with ^ and $, so find() acts as a full match. A null str throws NullPointerException, which
     * the caller's catch turns into an error result.
     */
    private boolean isContainsSpecialChar(String str, String pattern) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str.trim());
        if (m.find()) {
            return false;
        } else {
            return true;
        }
    }

}
