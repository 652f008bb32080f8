/*
 * Replaces prompt word translations in T_INT_PromptWordTran_L through a web API call, after the
 * same super-user or admin check. It reads deleteParams and saveParams lists from the payload,
 * which may be gzip-compressed JSON. It then runs a batch delete followed by a batch insert on the
 * basedata route inside one TX.required() scope. Finally it clears the prompt word cache and the
 * keys of every project number that was saved.
 */
package kd.bos.inte.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;

public class ApplyPromptApiService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        try {
            // 权限判断。当前登录的用户是管理员或超级管理员
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }

            Map<String, List<List<String>>> mapdata = new HashMap<>();
            String deleteSql = "Delete FROM T_INT_PromptWordTran_L where FResID = ? AND FLocaleID = ? ";
            String insertSql = "INSERT INTO T_INT_PromptWordTran_L ( FPKID, FResID, FLocaleID, FTranslation, FProjectNumber) VALUES (?, ?, ?, ?, ?)";
            //是否按项目控制删除
            Boolean enableProject = Boolean.valueOf(String.valueOf(params.get("enabledProject")));
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));

            if (enableProject) {
                deleteSql = "Delete FROM T_INT_PromptWordTran_L where FResID = ? AND FLocaleID = ? AND FPROJECTNUMBER = ? ";
            }
            if (isEncrypt) {
                mapdata = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get("data").toString(),"utf-8" ), Map.class);
            }else {
                mapdata = (Map<String, List<List<String>>>) params.get("data");
            }
            // Each save entry holds five strings in column order FPKID, FResID, FLocaleID,
            // FTranslation, FProjectNumber. A missing list causes a NullPointerException, which is
            // returned through ApiResult.ex.
            List<List<String>> deleteParamsList = mapdata.get("deleteParams");
            List<List<String>> saveParamsList = mapdata.get("saveParams");
            List<Object[]> deleteParams = new ArrayList<>();
            List<Object[]> saveParams = new ArrayList<>();
            Set<String> projectNums = new HashSet<>();
            if (enableProject) {
                deleteParamsList.forEach(deleteParam -> deleteParams.add(new Object[]{deleteParam.get(0), deleteParam.get(1), deleteParam.get(2)}));
            }else {
                deleteParamsList.forEach(deleteParam -> deleteParams.add(new Object[]{deleteParam.get(0), deleteParam.get(1)}));
            }
            saveParamsList.forEach(saveParam -> {
                projectNums.add(saveParam.get(4));
                saveParams.add(new Object[]{saveParam.get(0), saveParam.get(1), saveParam.get(2), saveParam.get(3), saveParam.get(4)});
            });

            // Delete runs before insert, so a resource and locale pair sent in both lists is
            // replaced rather than duplicated; both batches share one transaction scope, and a
            // failure in either rolls both back.
            try(TXHandle txHandle = TX.required()) {
                try {
                    DB.executeBatch(DBRoute.basedata, deleteSql, deleteParams);
                    DB.executeBatch(DBRoute.basedata, insertSql, saveParams);
                } catch (Exception e) {
                    txHandle.markRollback();
                    throw e;
                }
            }

            // The cache is cleared only after the transaction block has closed, so rebuilt entries
            // read the new rows.
            PromptWordCacheNew promptWordCacheNew = new PromptWordCacheNew();
            //清除缓存
            if (!promptWordCacheNew.removeAll()) {
                return ApiResult.fail(ResManager.loadKDString("应用成功。缓存异常，可能无法加载多语言。", "ApplyPromptApiService_0", "bos-mservice-int", new Object[0]));
            }
            // Project numbers come from index 4 of each save entry and are deduplicated by the
            // set.
            promptWordCacheNew.removeProjectKey(projectNums);
            return ApiResult.success(ResManager.loadKDString("应用成功", "ApplyPromptApiService_1", "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            return ApiResult.ex(exp);
        }

    }

}
