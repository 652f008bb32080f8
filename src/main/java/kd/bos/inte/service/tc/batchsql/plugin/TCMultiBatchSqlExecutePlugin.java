/*
 * Runs after upgrade SQL has executed and applies multi-language batch scripts. For each table it
 * picks the newest unapplied script version, links it to the newest applied version below it and
 * deletes the other lower versions. It then runs every table's script in parallel and gathers the
 * outcomes. afterExecuteSqlWithResult calls executeMultiBatchSql, which calls transferAndInit,
 * which calls queryUnApplyLastVer. The outcome is always a map with success, log and errorInfo
 * keys wrapped in an UpgradeResult, and the thread pool and version comparator are static and
 * shared by all calls.
 */
package kd.bos.inte.service.tc.batchsql.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlDTO;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlParam;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;
import kd.bos.inte.service.tc.batchsql.respository.BatchSqlRepository;
import kd.bos.inte.service.tc.batchsql.task.BatchSqlExecutor;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.CollectionUtils;

public class TCMultiBatchSqlExecutePlugin implements IUpgradeService {
    private Log LOGGER = LogFactory.getLog(TCMultiBatchSqlExecutePlugin.class);

    /**
     * Created once per class load; every instance and every call submits its tasks to this same
     * pool.
     */
    private static ExecutorService tcBatchSqlExecutor = ThreadPools.newExecutorService("tc-batchSqlExecutor", 20);
    // 版本号比较器
    public static Comparator<String> comparator = (aimVersion, comVersion) -> {
        // 分解版本号为各个部分，然后转为整数比较
        String[] aimParts = aimVersion.split("\\.");
        String[] comParts = comVersion.split("\\.");

        // Missing trailing parts count as 0, so "1.0" equals "1"; a non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        int maxLength = Math.max(aimParts.length, comParts.length);

        for (int i = 0; i < maxLength; i++) {
            int aimPart = i < aimParts.length ? Integer.parseInt(aimParts[i]) : 0;
            int comPart = i < comParts.length ? Integer.parseInt(comParts[i]) : 0;

            // The result is positive when the second argument is higher, which reverses natural
            // order: compare("1.2", "1.10") compares 2 with 10 and returns 1, so sorting with this
            // comparator puts 1.10 first and gives descending versions.
            if (comPart > aimPart) {
                return 1; // 新版本大于当前版本
            } else if (comPart < aimPart) {
                return -1; // 新版本小于当前版本
            }
        }

        return 0; // 版本号相同
    };


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOGGER.info("多语言批量脚本执行开始，入参：ver:{},iteration:{},dbKey:{},sqlFileName:{}", ver, iteration, dbKey, sqlFileName);
        // Created before the try so the catch block has a map to fill; if executeMultiBatchSql
        // throws, this is still the empty initial map and receives the three failure keys.
        Map<String, Object> resultMap = new HashMap<>(4);
        try {
            BatchSqlParam batchSqlParam = new BatchSqlParam(sqlFileName);
            resultMap = executeMultiBatchSql(batchSqlParam);
            LOGGER.info("多语言批量脚本执行结束，{}", JSONObject.toJSONString(resultMap));
        } catch (Exception e) {
            LOGGER.error("多语言批量脚本执行异常：", e);
            resultMap.put("success", false);
            resultMap.put("log", e.getMessage());
            resultMap.put("errorInfo", e.getMessage());
        }

        return new UpgradeResult(resultMap);
    }


    /**
     * 多语言批量脚本执行
     *
     * @param batchSqlParam 入参
     */
    private Map<String, Object> executeMultiBatchSql(BatchSqlParam batchSqlParam) {
        LOGGER.info("多语言批量脚本执行参数：{}", JSONObject.toJSONString(batchSqlParam));
        // 获取升级语言包下的未应用脚本，并对脚本进行组装
        List<BatchSqlDTO> batchSqlDTOList = transferAndInit(batchSqlParam);

        boolean success = true;
        StringBuilder log = new StringBuilder();
        StringBuilder error = new StringBuilder();

        // Having no pending scripts counts as success, with empty log and error text.
        if (CollectionUtils.isEmpty(batchSqlDTOList)) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("success", success);
            resultMap.put("log", log.toString());
            resultMap.put("errorInfo", error.toString());
            return resultMap;
        }

        // The latch is sized to the number of tasks and handed to every BatchSqlExecutor; await
        // returns only once it has been counted down that many times.
        CountDownLatch count = new CountDownLatch(batchSqlDTOList.size());
        // Keys are unique table names, because queryUnApplyLastVer keeps one version per table,
        // and LinkedHashMap keeps submission order for the report.
        Map<String, Future<String>> futures = new LinkedHashMap<>(batchSqlDTOList.size());
        for (BatchSqlDTO batchSqlDTO : batchSqlDTOList) {
            BatchSqlExecutor batchSqlExecutor = new BatchSqlExecutor(batchSqlDTO, count);
            futures.put(batchSqlDTO.getTableName(), tcBatchSqlExecutor.submit(batchSqlExecutor));

        }
        try {
            count.await();
        } catch (InterruptedException e) {
            // An interrupt becomes a RuntimeException, which afterExecuteSqlWithResult catches and
            // reports as a failure.
            throw new RuntimeException(e);
        }
        for (Map.Entry<String, Future<String>> entry : futures.entrySet()) {
            try {
                Future<String> future = entry.getValue();
                // get rethrows a task's failure wrapped in an exception. Every future is still
                // checked, so one failed table does not hide the others; log receives the message,
                // while errorInfo receives only the table name.
                future.get();
            } catch (Exception e) {
                LOGGER.error(e);
                success = false;
                log.append("batchSql execute fail,tablename:").append(entry.getKey()).append("\r\n").append(e.getMessage());
                error.append("batchSql execute fail,tablename:").append(entry.getKey()).append("\r\n");
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("success", success);
        resultMap.put("log", log.toString());
        resultMap.put("errorInfo", error.toString());
        return resultMap;
    }

    /**
     * 组装batchSql数据模型,批量脚本信息
     *
     * @param batchSqlParam 入参
     * @return 组装后的数据
     */
    private List<BatchSqlDTO> transferAndInit(BatchSqlParam batchSqlParam) {
        // 当前升级包的非应用状态的版本号列表
        List<VersionDTO> curVersionDTOS = queryUnApplyLastVer(batchSqlParam);
        List<BatchSqlDTO> batchSqlDTOList = new ArrayList<>(curVersionDTOS.size());
        if (CollectionUtils.isEmpty(curVersionDTOS)) {
            return batchSqlDTOList;
        }
        String productCode = batchSqlParam.getDomainProduct();
        String localeId = batchSqlParam.getLang();
        List<String> tableNames = curVersionDTOS.stream().map(VersionDTO::getTableName).collect(Collectors.toList());
        // 基于产品线、升级的表以及语言，查询所有版本存量数据
        List<VersionDTO> allVersionDTOS = BatchSqlRepository.queryVersion(productCode, tableNames, localeId);
        // 数据按照表名分组
        Map<String, List<VersionDTO>> tableVersionMap = allVersionDTOS.stream().collect(Collectors.groupingBy(VersionDTO::getTableName));
        for (VersionDTO curVersionDTO : curVersionDTOS) {
            BatchSqlDTO batchSqlDTO = new BatchSqlDTO();
            batchSqlDTO.setProductCode(productCode);
            batchSqlDTO.setTableName(curVersionDTO.getTableName());
            batchSqlDTO.setLocaleId(localeId);
            batchSqlDTO.setCurVer(curVersionDTO);

            // The DTO is added before any filtering, so every table with a pending version is
            // executed even when no lower version exists and lastVer stays unset.
            batchSqlDTOList.add(batchSqlDTO);
            String curVersion = curVersionDTO.getVersion();
            List<VersionDTO> versionDTOS = tableVersionMap.get(batchSqlDTO.getTableName());
            // 当前表版本降序排列，只保留小于当前版本的版本
            List<VersionDTO> sortedTableVerDTOS = versionDTOS.stream().sorted((o1, o2) -> comparator.compare(o1.getVersion(), o2.getVersion())).
                    filter(data -> comparator.compare(curVersion, data.getVersion()) < 0).collect(Collectors.toList());
            // sortedTableVerDTOS holds only versions strictly below curVersion, highest first:
            // with current 1.3 and stored 1.3, 1.2 and 1.1, it becomes [1.2, 1.1].
            if (CollectionUtils.isEmpty(sortedTableVerDTOS)) {
                continue;
            }
            ListIterator<VersionDTO> iterator = sortedTableVerDTOS.listIterator();
            // The first applied entry is the highest applied version below the current one; it
            // becomes lastVer and leaves the list, and the loop stops there.
            while (iterator.hasNext()) {
                VersionDTO versionDTO = iterator.next();
                if (TCBatchSqlStatusEnum.APPLY.getStatus().equals(versionDTO.getStatus())) {
                    batchSqlDTO.setLastVer(versionDTO);
                    iterator.remove();
                    break;
                }
            }

            // Everything left is deleted. With 1.2 unapplied and 1.1 and 1.0 applied, lastVer is
            // 1.1, and 1.2 and 1.0 are removed; when nothing is applied, every lower version is
            // removed.
            sortedTableVerDTOS.forEach(data -> BatchSqlRepository.deleteByUnique(productCode, data.getApp(),
                    data.getTableName(), localeId, data.getVersion(), data.getCloud(), data.getRouteKey()));
        }
        return batchSqlDTOList;
    }


    /**
     * 获取未执行的最新批量脚本版本
     *
     * @param batchSqlParam 入参
     */
    public static List<VersionDTO> queryUnApplyLastVer(BatchSqlParam batchSqlParam) {
        // 根据入参获取未执行的批量脚本
        List<VersionDTO> unApplyVerDTOS = BatchSqlRepository.queryVerDTOS(batchSqlParam, TCBatchSqlStatusEnum.UN_APPLY);

        // 获取同一张表中对应的最大版本号。
        LinkedHashMap<String, VersionDTO> tableNameVerDTOMap =
                unApplyVerDTOS.stream().collect(Collectors.toMap(VersionDTO::getTableName, data -> data,
                        (o1, o2) -> comparator.compare(o1.getVersion(), o2.getVersion())<0? o1:o2,
                        LinkedHashMap::new));
        // The merge keeps the higher of two same-table versions, and the later one on a tie: 1.2
        // then 1.3 gives compare = 1, so 1.3 stays. LinkedHashMap keeps the tables in first-seen
        // order.
        return new ArrayList<>(tableNameVerDTOMap.values());
    }


}
