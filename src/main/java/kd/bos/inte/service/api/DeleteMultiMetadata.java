/*
 * Deletes one language's rows from the form-design and entity-design multilingual metadata tables
 * for a gzip-compressed JSON list of numbers, as a bill Web API plugin. doCustomService first
 * requires a super user or an admin user, then validates the numbers, the lang parameter and that
 * lang is not zh_CN before building one parameterised IN clause. Both deletes run in a new
 * transaction, and an exception inside it marks that transaction for rollback. Any other failure,
 * including parse errors, is logged and returned as a localized failure.
 */
package kd.bos.inte.service.api;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class DeleteMultiMetadata implements IBillWebApiPlugin {

    //多语言标识
    public static final String LANG = "lang";
    //多语言资源所属项目
    public static final String BOS_MSERVICE_INT = "bos-mservice-int";

    private Log log = LogFactory.getLog(DeleteMultiMetadata.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            // A caller must pass at least one of the two checks below, or the request is rejected
            // before any parameter is read.
            long currUserId = RequestContext.get().getCurrUserId();
            //super user or app manager
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if(!isSuperUser && !isSuperAdmin){
                return ApiResult.fail("-1", "permission error");
            }

            //1.获取参数
            List<String> billList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get("number").toString(),
                    "utf-8"), List.class);

            // A missing "number" parameter throws on toString above and ends in the outer catch,
            // so this branch only handles a list that decoded to no entries.
            if(billList.size() == 0){
                return ApiResult.fail(ResManager.loadKDString("number参数异常。", "DeleteMultiMetadata_0",
                        BOS_MSERVICE_INT, new Object[0]));
            }
            //2.条件校验
            if(params.get(LANG) == null){
                return ApiResult.fail(ResManager.loadKDString("lang参数异常。", "DeleteMultiMetadata_1",
                        BOS_MSERVICE_INT, new Object[0]));
            }
            //3.不能删除zh_CN数据
            String lang = params.get(LANG).toString();
            if("zh_CN".equals(lang)){
                return ApiResult.fail(ResManager.loadKDString("不能删除zh_CN数据。", "DeleteMultiMetadata_2",
                        BOS_MSERVICE_INT, new Object[0]));
            }

            // The placeholder string must be built before lang is inserted, so it has one "?" per
            // number: for ["a","b"] it is "(?, ?)", and the bound array becomes [lang, "a", "b"],
            // matching "flocaleid = ? AND fnumber in (?, ?)".
            String numberStr = "(" + billList.stream().map(s -> "?").collect(Collectors.joining(", ")) + ")";
            //lang放到list首位，方便批量执行
            billList.add(0, lang);

            //在新建的事务中执行数据删除操作
            try (TXHandle handle = TX.requiresNew()) {
                try {
                    //4.删除数据
                    //删除对应语种的表单设计信息。
                    String delFormDesign = "DELETE FROM t_meta_formdesign_l WHERE flocaleid = ? AND fnumber in " + numberStr;
                    //删除对应语种的实体设计信息。
                    String delEntityDesign = "DELETE FROM t_meta_entitydesign_l WHERE flocaleid = ? AND fnumber in " + numberStr;

                    // Both statements reuse the same array because they share the same placeholder
                    // layout, with lang bound first.
                    DB.execute(DBRoute.meta, delFormDesign, billList.toArray());
                    // If either delete throws, the catch below marks rollback, so neither table
                    // keeps a partial deletion from this call, and rethrows, so the call fails.
                    DB.execute(DBRoute.meta, delEntityDesign, billList.toArray());
                } catch (Exception e) {
                    //如果发生异常，标记事务回滚。
                    handle.markRollback();
                    throw e;
                }
            }
            return ApiResult.success(ResManager.loadKDString("删除元数据成功。", "DeleteMultiMetadata_3",
                    BOS_MSERVICE_INT, new Object[0]));
        } catch (Exception e) {
            // Only the exception message is logged here, not the stack trace.
            log.error("删除元数据失败。{}", e.getMessage());
            return ApiResult.fail(ResManager.loadKDString("删除元数据失败。", "DeleteMultiMetadata_4",
                    BOS_MSERVICE_INT, new Object[0]));
        }
    }
}
