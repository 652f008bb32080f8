/*
 * Exposes a GET endpoint that, for a comma-separated list of app ids, returns entity and field
 * descriptions for standard entity designs. extraField checks that the caller is a super user or
 * an admin user, then extraAppList keeps only the ids that AppMetadataCache resolves and queries
 * the meta database for matching entity ids. Those ids are split into groups of 20, and each group
 * runs as an ExtraEntityAndFieldInfoTask on one shared pool. The task results are merged into
 * "entityMapList" and "fieldInfoList". A failure for one app, entity or group is logged and
 * skipped, so the response can be partial rather than failing.
 */
package kd.bos.inte.service.api;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.permission.factory.PermServiceFactory;
import kd.bos.print.service.util.FormApUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

/**
 * 批量抽取指定应用下标准单据实体和字段信息  <br>
 */
@ApiController(value = "glossary", desc = "extraField")
public class ExtraFieldController implements Serializable {

    private static final Log logger = LogFactory.getLog(ExtraFieldController.class);
    /**
     * Static, so every request shares these 10 threads, and tasks from concurrent requests queue
     * behind each other.
     */
    private static final ExecutorService executorService =ThreadPools.newExecutorService("extraFieldThreadPool",10);

    @ApiGetMapping("extraField")
    public CustomApiResult<Map<String, Object>> extraField(@ApiParam(value = "appIds", required = true) String appIdListStr) {

        long currUserId = RequestContext.get().getCurrUserId();
        //super user or app manager
        boolean isSuperUser = getPermissionServiceHelper().isSuperUser(currUserId);
        boolean isSuperAdmin = getPermissionServiceHelper().isAdminUser(currUserId, "10");
        if(!isSuperUser && !isSuperAdmin){
            return CustomApiResult.fail("-1", "permission error");
        }

        // A null or empty parameter still succeeds, returning a map whose two lists are empty.
        if (StringUtils.isEmpty(appIdListStr)) {
            return CustomApiResult.success(extraAppList(new ArrayList<>()));
        }
        // Ids are split on commas without trimming, so "a, b" yields " b", which is looked up as
        // written.
        List<String> appIdList = Arrays.stream(appIdListStr.split(",")).collect(Collectors.toList());
        return CustomApiResult.success(extraAppList(appIdList));
    }

    private static PermissionServiceHelper getPermissionServiceHelper() {
        return (PermissionServiceHelper) PermServiceFactory.getService("PermissionServiceHelper");
    }

    /**
     * Returns a map that always has both keys, even when no app or entity qualifies.
     */
    private Map<String, Object> extraAppList(List<String> appIdList) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> fieldInfoList = new ArrayList<>();
        List<Map<String, Object>> entityMapList = new ArrayList<>();
        resultMap.put("entityMapList", entityMapList);
        resultMap.put("fieldInfoList", fieldInfoList);
        List<String> validAppIdList = new ArrayList<>();
        // An id counts as valid only if getAppInfo returns non-null without throwing; other ids
        // are logged or silently dropped.
        for (String appId : appIdList) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
                if (appInfo != null) {
                    // Each id is quoted here because the list is inlined into the SQL IN clause
                    // below rather than bound as parameters.
                    validAppIdList.add("'" + appId + "'");
                }
            } catch (Exception e) {
                logger.error("获取应用信息失败:" + appId, e);
            }
        }
        // Returning early avoids issuing the query with an empty "in ()" list.
        if (validAppIdList.size() == 0) {
            return resultMap;
        }
        // The query keeps entity designs whose fisv is 'kingdee' or a single space, and whose
        // business app is one of the validated ids.
        String appIdListStr = String.join(",", validAppIdList);
        // 查询所有实体
        List<String> entityIdList = DB.query(DBRoute.meta,
                "select fid from t_meta_entitydesign where (fisv = 'kingdee' or fisv = ' ') and fbizappid in (" +
                        appIdListStr + ")",
                rs -> {
                    List<String> idList = new ArrayList<>(10);
                    while (rs.next()) {
                        idList.add(rs.getString("fid"));
                    }
                    return idList;
                });
        if (entityIdList.size() == 0) {
            // 空
            return resultMap;
        }
        // 20个一组，批量抽取元数据实体和字段信息
        int size = 20;
        // Lists.partition gives consecutive groups: for example, 45 ids become groups of 20, 20
        // and 5, submitted as three tasks.
        List<List<String>> entityIdGroupList = Lists.partition(entityIdList, size);
        List<Future<Map<String, List<Map<String, Object>>>>> futureList = new ArrayList<>(10);
        for (List<String> entityIdGroup : entityIdGroupList) {
            futureList.add(executorService.submit(new ExtraEntityAndFieldInfoTask(entityIdGroup)));
        }
        // Results are collected in submission order, and each get blocks until that group is done.
        for (Future<Map<String, List<Map<String, Object>>>> future : futureList) {
            try {
                // 获取并汇总返回的实体和字段信息
                Map<String, List<Map<String, Object>>> result = future.get();
                fieldInfoList.addAll(result.get("fieldInfoList"));
                entityMapList.addAll(result.get("entityMapList"));
            } catch (Exception e) {
                logger.error("等待抽取字段信息任务返回结果报错", e);
            }
        }
        return resultMap;
    }

    /**
     * 实体和字段信息抽取的多线程任务
     */
    private static class ExtraEntityAndFieldInfoTask implements Callable<Map<String, List<Map<String, Object>>>> {
        private List<String> entityIdList;

        public ExtraEntityAndFieldInfoTask(List<String> entityIdList) {
            this.entityIdList = entityIdList;
        }

        @Override
        public Map<String, List<Map<String, Object>>> call() throws Exception {
            Map<String, List<Map<String, Object>>> resultMap = new HashMap<>();
            List<Map<String, Object>> fieldInfoList = new ArrayList<>();
            List<Map<String, Object>> entityMapList = new ArrayList<>();
            // 组装字段和实体信息列表
            resultMap.put("fieldInfoList", fieldInfoList);
            resultMap.put("entityMapList", entityMapList);
            // An entity is skipped if its metadata cannot be read or its app's cloud id cannot be
            // resolved; a null AppInfo throws there and lands in that catch.
            for (String entityId : entityIdList) {
                try {
                    EntityMetadata entityMeta;
                    try {
                        entityMeta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
                    } catch (Exception e) {
                        logger.error("元数据读取报错：" + entityId, e);
                        continue;
                    }
                    String cloud;
                    try {
                        cloud = AppMetadataCache.getAppInfo(entityMeta.getBizappId()).getCloudId();
                    } catch (Exception e) {
                        logger.error(entityId + "应用读取报错：" + entityMeta.getBizappId(), e);
                        continue;
                    }
                    // Fields are added before the entity map, so if getEntityMap throws, that
                    // entity's fields stay in the result without a matching entity entry.
                    fieldInfoList.addAll(extraFieldInfo(cloud, entityMeta));
                    entityMapList.add(getEntityMap(entityMeta));
                } catch (Exception e) {
                    logger.error("抽取实体报错：" + entityId, e);
                }
            }
            return resultMap;
        }

        /**
         * 循环拿到字段信息，以下类型补充额外属性：
         * TextField、TelephoneField、EmailField 最大长度
         * MuliLangTextField 是否GL
         * DateTimeField、TimeField、DateRangeField 时区、区域、掩码等
         * DecimalField 精度和小数位
         *
         * @param cloud      云
         * @param entityMeta 实体元数据
         * @return 字段信息列表
         */
        private List<Map<String, Object>> extraFieldInfo(String cloud, EntityMetadata entityMeta) {
            List<Map<String, Object>> fieldInfoList = new ArrayList<>();
            try {
                String entityId = entityMeta.getId();
                // Date, time and date-range masks are looked up in this map by field key; a
                // missing key yields an empty-string mask.
                Map<String, String> maskMap = FormApUtil.dateFieldMaskMap(entityMeta.getKey());
                List<EntityItem<?>> itemList = entityMeta.getItems();
                // Only items that are Field instances produce a row; other entity items are
                // ignored.
                for (EntityItem item : itemList) {
                    if (item instanceof Field) {
                        Field field = (Field) item;
                        Map<String, Object> fieldInfo = new HashMap<>(16);
                        fieldInfo.put("id", field.getId());
                        fieldInfo.put("fieldkey", field.getKey());
                        fieldInfo.put("fieldname", field.getName().getLocaleValue());
                        fieldInfo.put("databasefieldname", field.getFieldName());
                        fieldInfo.put("fieldtype", field.getClass().getSimpleName());
                        fieldInfo.put("entity", entityId);
                        fieldInfo.put("app", entityMeta.getBizappId());
                        fieldInfo.put("cloud", cloud);
                        // These defaults give every row the maxlength, precision and scale keys,
                        // so types not matched below report 0.
                        fieldInfo.put("maxlength", 0);
                        fieldInfo.put("precision", 0);
                        fieldInfo.put("scale", 0);

                        // The first matching instanceof wins, and only one branch adds
                        // type-specific keys.
                        if (field instanceof TextField) {
                            fieldInfo.put("maxlength", ((TextField) field).getMaxLength());
                        } else if (field instanceof MuliLangTextField) {
                            fieldInfo.put("isGl", ((MuliLangTextField) field).isGL());
                        } else if (field instanceof TelephoneField) {
                            fieldInfo.put("maxlength", ((TelephoneField) field).getMaxLength());
                        } else if (field instanceof EmailField) {
                            // Email fields always report a fixed maximum length of 50, not a value
                            // read from the field.
                            fieldInfo.put("maxlength", 50);
                        } else if (field instanceof DateTimeField) {
                            fieldInfo.put("timeZoneTransType", ((DateTimeField) field).getTimeZoneTransType());
                            // funcType is an empty string when the field has no default-value
                            // design.
                            fieldInfo.put("funcType", ((DateTimeField) field).getDefValueDesign() != null ?
                                    ((DateTimeField) field).getDefValueDesign().getFuncType() : "");
                            fieldInfo.put("regionType", ((DateTimeField) field).getRegionType());
                            fieldInfo.put("mask", maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof TimeField) {
                            fieldInfo.put("mask", maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof DateRangeField) {
                            fieldInfo.put("regionType", ((DateRangeField) field).getRegionType());
                            fieldInfo.put("mask", maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof DecimalField) {
                            DecimalField decimalField = (DecimalField) field;
                            fieldInfo.put("precision", decimalField.getPrecision());
                            fieldInfo.put("scale", decimalField.getScale());
                        }
                        fieldInfoList.add(fieldInfo);
                    }
                }
                return fieldInfoList;
            } catch (Exception e) {
                logger.error("获取字段信息错误:" + entityMeta.getId(), e);
                return new ArrayList<>();
            }
        }

        /**
         * 查询实体的Map信息
         *
         * @param entityMeta 实体元数据
         * @return 实体信息map
         */
        private Map<String, Object> getEntityMap(EntityMetadata entityMeta) {

            // The entity name is the localized value from the entity's name.
            Map<String, Object> entityMap = new HashMap<>();
            entityMap.put("id", entityMeta.getId());
            entityMap.put("name", entityMeta.getName().getLocaleValue());
            entityMap.put("key", entityMeta.getKey());
            entityMap.put("appid", entityMeta.getBizappId());
            return entityMap;
        }
    }


}
