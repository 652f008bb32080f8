/*
 * Applies one table's pending batch of translated values to a target database table, for one
 * product, locale and version. call() loads the table's column definitions and reads this
 * version's UN_APPLY batch records and the previous version's APPLY records. It then queries the
 * existing target rows for the records' data ids and works out which rows to insert and which to
 * change. Those rows are replaced by delete-then-insert inside one transaction, and the batch
 * records are marked APPLY. The latch from the caller is counted down once when call() ends,
 * whether it returns early, succeeds or fails.
 */
package kd.bos.inte.service.tc.batchsql.task;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.service.tc.batchsql.Utils.TableDefineUtil;
import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlDTO;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlEntity;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;
import kd.bos.inte.service.tc.batchsql.respository.BatchSqlRepository;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each instance serves a single table and is run once as a Callable. The returned string is always
 * empty, and failures surface as a RuntimeException.
 */
public class BatchSqlExecutor implements Callable<String> {
    private static Log LOGGER = LogFactory.getLog(BatchSqlExecutor.class);
    /**
     * Joins a data id and a locale into the unique key used by every map here. For example, id
     * "1001" and locale "zh_CN" give "1001&&zh_CN".
     */
    private static final String SPLIT = "&&";
    /**
     * If the primary key's column type contains this text (as varchar does), ids stay strings.
     * Otherwise they are parsed to long.
     */
    private static final String CHAR = "char";
    /**
     * Shared with the caller and counted down only in call()'s finally block.
     */
    private final CountDownLatch count;
    private final String productCode;
    private final String tableName;
    private final String localeId;
    private final VersionDTO curVer;
    private final VersionDTO lastVer;
    private final String routeKey;
    /**
     * Starts as the lowercased data key of the current version. initTableDefined replaces it with
     * the table's main primary key when the table has no such column.
     */
    private String priKeyName;
    private String priKeyDataType;
    /**
     * Filled by initTableDefined and passed whole to the insert, so inserted rows follow the
     * table's real columns.
     */
    private List<FieldInfo> fieldInfos = new ArrayList<>(10);
    /**
     * Keeps column order. Its keys are the select list for the target query, and its values give
     * the key column's type.
     */
    private Map<String, String> fieldNameAndTypes = new LinkedHashMap<>(10);

    /**
     * Row id column. An existing row's value drives the delete, and new rows get a generated one.
     */
    private String FPKID = "fpkid".toLowerCase(Locale.ROOT);

    private String FLOCALEID = "flocaleid".toLowerCase(Locale.ROOT);

    public BatchSqlExecutor(BatchSqlDTO batchSqlDTO, CountDownLatch count) {
        this.count = count;
        this.productCode = batchSqlDTO.getProductCode();
        this.tableName = batchSqlDTO.getTableName().toLowerCase(Locale.ROOT);
        this.localeId = batchSqlDTO.getLocaleId();
        this.curVer = batchSqlDTO.getCurVer();
        this.lastVer = batchSqlDTO.getLastVer();
        this.routeKey = curVer.getRouteKey();

        this.priKeyName = curVer.getDataKey().toLowerCase();
    }

    /**
     * 初始化
     */
    private void initTableDefined() {
        // Column names are lowercased below so that they match priKeyName and the row keys.
        List<FieldInfo> fieldInfoDB = DB.getFieldInfo(DBRoute.of(routeKey), tableName);
        LOGGER.info("目标表信息，表名：{}，路由：{}，详细信息：{}", tableName, routeKey, JSONObject.toJSONString(fieldInfoDB));
        // No columns means the table does not exist on this route, so error 9999 is raised before
        // anything is read or written.
        if (CollectionUtils.isEmpty(fieldInfoDB)) {
            throw new KDException(new ErrorCode("9999", ResManager.loadKDString("目标表不存在，路由：%1$s ，表名：%2$s。", "BatchSqlExecutor_0", "bos-mservice-int", new Object[0])), new Object[]{routeKey, tableName});
        }
        fieldInfoDB.forEach(fieldInfo -> fieldInfo.setFieldName(fieldInfo.getFieldName().toLowerCase(Locale.ROOT)));
        this.fieldInfos = fieldInfoDB;

        // If two columns share a lowercased name, the later definition wins.
        this.fieldNameAndTypes = fieldInfos.stream().collect(Collectors.toMap(FieldInfo::getFieldName, FieldInfo::getDataType, (o1, o2) -> o2, LinkedHashMap::new));

        priKeyDataType = fieldNameAndTypes.get(priKeyName);
        if (StringUtils.isBlank(priKeyDataType)) {
            // Fallback when the configured data key is not a column of the table.
            priKeyName = TableDefineUtil.getMainTablePrimaryKeys(this.tableName, this.routeKey);
            priKeyDataType = fieldNameAndTypes.get(priKeyName);
        }
        LOGGER.info("表定义信息，表名：{}，路由：{}，主表主键：{}，主键类型：{},字段类型：{}，", tableName, routeKey, priKeyName, priKeyDataType, JSONObject.toJSONString(fieldNameAndTypes));
    }

    @Override
    public String call() {
        try {
            LOGGER.info("开始执行单表批量脚本，产品：{}，表名：{}，语言：{}，版本：{}", productCode, tableName, localeId, curVer.getVersion());
            Date startTime = TimeServiceHelper.now();
            // Must run first, because priKeyDataType, fieldNameAndTypes and fieldInfos are all
            // read below.
            initTableDefined();
            // 获取最新记录
            List<BatchSqlEntity> curBatchEntities = BatchSqlRepository.queryByUnique(productCode, curVer.getApp(), tableName, localeId, curVer.getVersion(), curVer.getCloud(), curVer.getRouteKey(), TCBatchSqlStatusEnum.UN_APPLY);
            // Nothing pending, so nothing is written. The finally block still counts the latch
            // down.
            if (CollectionUtils.isEmpty(curBatchEntities)) {
                LOGGER.info("un_apply数据为空，不重复执行");
                return "";
            }
            List<BatchSqlEntity> lastBatchEntities = new ArrayList<>(10);
            // 获取上个版本记录
            if (ObjectUtils.isNotEmpty(lastVer)) {
                // The previous version's applied values are the baseline for spotting target
                // fields edited since the last apply.
                lastBatchEntities = BatchSqlRepository.queryByUnique(productCode, lastVer.getApp(), tableName, localeId, lastVer.getVersion(), lastVer.getCloud(), lastVer.getRouteKey(), TCBatchSqlStatusEnum.APPLY);
            }
            // Blank ids are dropped. For a non-char key such as bigint, "1001" becomes 1001L. A
            // non-numeric id throws here and is rethrown below.
            List<Object> curDataIds = curBatchEntities.stream().map(BatchSqlEntity::getDataId).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            if (!priKeyDataType.toLowerCase(Locale.ROOT).contains(CHAR)) {
                curDataIds = curDataIds.stream().map(data -> Long.parseLong((String) data)).collect(Collectors.toList());
            }
            List<Long> curIds = curBatchEntities.stream().map(BatchSqlEntity::getId).collect(Collectors.toList());
            // 查询目标表 dataIds相关数据
            List<String> fieldNames = new ArrayList<>(fieldNameAndTypes.keySet());
            List<Map<String, Object>> targetData = BatchSqlRepository.queryTargetData(routeKey, tableName, fieldNames, priKeyName, localeId, curDataIds);

            // 比较数据
            List<Map<String, Object>> changeData = compareChange(curBatchEntities, lastBatchEntities, targetData);
            // 更新目标表
            updateTarget(changeData, routeKey, tableName, FPKID);
            // 更新记录表状态
            if (curIds.size() <= 1000) {
                // Up to 1000 records are marked by their own ids.
                BatchSqlRepository.updateStatusByIds(curIds, TCBatchSqlStatusEnum.APPLY, startTime);
            } else {
                // Larger batches are marked by the full product, app, table, locale, version,
                // cloud and route combination instead of an id list.
                BatchSqlRepository.updateStatusByTableName(TCBatchSqlStatusEnum.APPLY, startTime, productCode, curVer.getApp(), tableName, localeId, curVer.getVersion(), curVer.getCloud(), curVer.getRouteKey());
            }
            LOGGER.info("更新记录表状态，表名：{}", tableName);
        } catch (Exception e) {
            LOGGER.error("执行批量脚本失败，产品：{}，表名：{}，语言：{}，版本：{}，异常：{}", productCode, tableName, localeId, curVer.getVersion(), e);
            // Wrapping keeps the failure visible to whoever reads the Future.
            throw new RuntimeException(e);
        } finally {
            count.countDown();
        }
        return "";
    }

    /**
     * 更新目标表
     *
     * @param changeData 变更的数据
     * @param routeKey   路由
     * @param tableName  表名
     */
    private void updateTarget(List<Map<String, Object>> changeData, String routeKey, String tableName, String fpkidName) {
        // Nothing to write, so no transaction is opened.
        if (CollectionUtils.isEmpty(changeData)) {
            return;
        }

        // Delete and insert share this transaction, so a failure in either undoes both.
        try (TXHandle h = TX.required(tableName)) {
            try {
                // 根据fpkid批量删除
                List<String> pkIds = changeData.stream().filter(data -> ObjectUtils.isNotEmpty(data.get(fpkidName))).map(data -> data.get(fpkidName).toString()).collect(Collectors.toList());
                // Only rows read from the target carry an fpkid. New rows from
                // transferTargetByCurData hold an empty one and are not deleted.
                BatchSqlRepository.deleteTargetData(routeKey, tableName, pkIds);

                // 没有fpkId的补充创建一个fpkid
                changeData.forEach(data -> {
                    // New rows get a fresh 16-character id before insert.
                    if (ObjectUtils.isEmpty(data.get(fpkidName))) {
                        data.put(fpkidName, Uuid16.create().toString());
                    }
                    // A BigDecimal key, such as 1001, is turned into 1001L so dedupe keys match
                    // Long ids. Rows that share key and locale are then reduced to the last one.
                    if (ObjectUtils.isNotEmpty(data.get(priKeyName))) {
                        Object dataId = data.get(priKeyName);
                        if (dataId instanceof BigDecimal) {
                            data.put(priKeyName, ((BigDecimal) dataId).longValue());
                        }
                    }
                });
                // 批量去重
                changeData = new ArrayList<>(changeData.stream().collect(Collectors.toMap(data -> data.get(priKeyName) + SPLIT + data.get(FLOCALEID), data -> data, (o1, o2) -> o2)).values());
                // 插入数据
                BatchSqlRepository.insertTargetData(routeKey, tableName, fieldInfos, changeData);
            } catch (Throwable e) {
                // Marks the transaction for rollback, then rethrows so call() logs the failure.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Returns rows to insert (no target row yet) followed by target rows to update. Both lists are
     * keyed by data id plus this executor's locale. The caller's record lists are emptied as a
     * side effect.
     */
    private List<Map<String, Object>> compareChange(List<BatchSqlEntity> curBatchEntities, List<BatchSqlEntity> lastBatchEntities, List<Map<String, Object>> targetDataList) {
        // If two records share a data id, the later record's data wins.
        Map<String, Map<String, Object>> curDataMap = curBatchEntities.stream().collect(Collectors.toMap(data -> data.getDataId() + SPLIT + localeId, BatchSqlEntity::getData, (o1, o2) -> o2));
        Map<String, Map<String, Object>> lastDataMap = lastBatchEntities.stream().collect(Collectors.toMap(data -> data.getDataId() + SPLIT + localeId, BatchSqlEntity::getData, (o1, o2) -> o2));
        Set<String> curTranFieldSet = curDataMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet());
        // With no previous data, the previous field set equals the current one, so no field is
        // treated as newly added.
        Set<String> lastTranFieldSet = MapUtils.isNotEmpty(lastDataMap) ? lastDataMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet()) : curTranFieldSet;
        Map<String, Map<String, Object>> targetDataMap = data2Map(targetDataList, localeId);

        Map<String, Map<String, Object>> lastUnChangeData = new HashMap<>(10);
        Map<String, Map<String, Object>> curInsertCompareData = new HashMap<>(10);
        Map<String, Map<String, Object>> curChangeCompareData = new HashMap<>(10);
        // 上个版本数据，找到未发生修改的语种字段
        if (MapUtils.isNotEmpty(lastDataMap)) {
            // For each previous record whose target row exists, keep the fields whose target value
            // still equals the previously applied value. Those are the fields nobody has edited
            // since then.
            for (Map.Entry<String, Map<String, Object>> entry : lastDataMap.entrySet()) {
                // uniqueKey组合
                String unique = entry.getKey();
                Map<String, Object> lastData = entry.getValue();
                Map<String, Object> targetData = targetDataMap.get(unique);
                // 目标表无数据,不处理,走新增
                if (MapUtils.isEmpty(targetData)) {
                    continue;
                }
                HashMap<String, Object> unChangeTrans = new HashMap<>(lastData.size() * 2);
                for (Map.Entry<String, Object> lastEntry : lastData.entrySet()) {
                    String fieldName = lastEntry.getKey();
                    Object lastTrans = lastEntry.getValue();
                    Object targetTrans = targetData.get(fieldName);
                    // 未修改字段加到lastUnChangeTrans
                    if (lastTrans.equals(targetTrans)) {
                        unChangeTrans.put(fieldName, lastTrans);
                    }
                }
                if (!unChangeTrans.isEmpty()) {
                    lastUnChangeData.put(unique, unChangeTrans);
                }
            }
            // 清理数据
            lastBatchEntities.clear();
            // With no previous version, every target field counts as unchanged. This lets current
            // values replace any existing target value.
            lastDataMap.clear();
        } else {
            lastUnChangeData = targetDataMap;
        }

        // True when this version translates exactly the same fields as the previous one.
        boolean unChangeTranField = curTranFieldSet.equals(lastTranFieldSet);
        for (Map.Entry<String, Map<String, Object>> entry : curDataMap.entrySet()) {
            String unique = entry.getKey();
            Map<String, Object> curData = entry.getValue();
            Map<String, Object> lastUnChangeTrans = MapUtils.emptyIfNull(lastUnChangeData.get(unique));
            // 目标表
            Map<String, Object> targetData = targetDataMap.get(unique);
            // 目标表无数据,就填充所有字段
            if (MapUtils.isEmpty(targetData)) {
                // Element 0 of the split key is the data id.
                String[] uniqueArr = unique.split(SPLIT);
                Map<String, Object> curTarget = transferTargetByCurData(uniqueArr[0], curData);
                curInsertCompareData.put(unique, curTarget);
                continue;
            }
            // No unedited fields and no new fields means nothing here may be overwritten, so the
            // row is left alone.
            if (MapUtils.isEmpty(lastUnChangeTrans) && unChangeTranField) {
                continue;
            }
            // 比较
            boolean change = false;
            for (Map.Entry<String, Object> curEntry : curData.entrySet()) {
                String fieldName = curEntry.getKey();
                Object curTrans = curEntry.getValue();
                Object targetTrans = targetData.get(fieldName);
                Object lastUnChange = lastUnChangeTrans.get(fieldName);
                // 1.不包含直接填充
                if (!lastTranFieldSet.contains(fieldName)) {
                    change = true;
                    targetData.put(fieldName, curTrans);
                    continue;
                }
                // 2.包含字段，若目标表字段和当前待覆盖字段不一致，需要更新
                if (ObjectUtils.isNotEmpty(lastUnChange) && !Objects.equals(targetTrans, curTrans)) {
                    change = true;
                    targetData.put(fieldName, curTrans);
                }
            }
            if (change) {
                // The target row is changed in place and keeps its fpkid, so updateTarget deletes
                // it and reinserts it.
                curChangeCompareData.put(unique, targetData);
            }
        }
        curDataMap.clear();
        curBatchEntities.clear();
        // Inserts come first, then updates. Within each group the order follows HashMap iteration.
        List<Map<String, Object>> result = new ArrayList<>(curInsertCompareData.size() + curChangeCompareData.size());
        result.addAll(curInsertCompareData.values());
        result.addAll(curChangeCompareData.values());
        LOGGER.info("比较后数据样式--新增数据：{}", JSONObject.toJSONString(curInsertCompareData.values().stream().findFirst().orElse(null)));
        LOGGER.info("比较后数据样式--修改数据：{}", JSONObject.toJSONString(curChangeCompareData.values().stream().findFirst().orElse(null)));
        return result;
    }

    /**
     * Builds a new row with an empty fpkid, which updateTarget fills. The key is typed to match
     * the column. The data fields are added last, so they replace any entry with the same name.
     */
    private Map<String, Object> transferTargetByCurData(String dataId, Map<String, Object> curData) {
        Map<String, Object> curTarget = new HashMap<>();
        curTarget.put(FPKID, "");
        curTarget.put(FLOCALEID, localeId);
        if (priKeyDataType.toLowerCase(Locale.ROOT).contains(CHAR)) {
            curTarget.put(priKeyName, dataId);
        } else {
            curTarget.put(priKeyName, Long.parseLong(dataId));
        }
        curTarget.putAll(curData);
        return curTarget;
    }

    /**
     * Keys each target row by its primary key value and the given locale, not by the row's own
     * locale column. If two rows give the same key, the later one wins.
     */
    private Map<String, Map<String, Object>> data2Map(List<Map<String, Object>> data, String localeId) {
        Map<String, Map<String, Object>> dataMap = new HashMap<>(data.size());
        for (Map<String, Object> datum : data) {
            Object dataId = datum.get(priKeyName);
            String key = dataId + SPLIT + localeId;
            dataMap.put(key, datum);
        }
        return dataMap;
    }
}
