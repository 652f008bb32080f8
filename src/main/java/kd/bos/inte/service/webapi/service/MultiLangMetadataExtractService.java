/*
 * Extracts multi-language metadata for each requested form number in parallel on a shared
 * 10-thread pool, calling MultiLangMetadataLoad once per number with the request's two flags.
 * Results are collected by waiting on the futures in submission order, so they follow the order of
 * numbers. A load that reports failure becomes an entry with status false and the load's message,
 * while a task that throws is only logged and leaves no entry.
 */
package kd.bos.inte.service.webapi.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBaseResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataExtractParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.metadata.MultiLangMetadataLoad;
import kd.bos.threads.ThreadPools;

public class MultiLangMetadataExtractService {

    private static final Log log = LogFactory.getLog(MultiLangMetadataExtractService.class);


    public static List<MultiLangMetadataBaseResult<Map<String, Object>>> extractMultiLangFile(MultiLangMetadataExtractParam param) {

        List<String> numbers = param.getNumbers();
        boolean loadDetails = param.isLoadDetails();
        boolean ignoreDirtyLocale = param.isIgnoreDirtyLocale();

        List<Future<MultiLangMetadataBaseResult<Map<String, Object>>>> futureList = new ArrayList<>(numbers.size());
        List<MultiLangMetadataBaseResult<Map<String, Object>>> results = new ArrayList<>(numbers.size());

        for(String number:numbers){
            // 提交任务到线程池并添加任务结果到任务列表
            futureList.add(MultiLangMetadataExtractServiceThreadPool.executorService.submit(() -> {
                MultiLangMetadataBaseResult<Map<String, Object>> metadataResult = new MultiLangMetadataBaseResult<>();
                metadataResult.setNumber(number);
                // The loader is given these three keys; the flags are the same for every number in
                // one request.
                Map<String, Object> mdParam = new HashMap<>(16);
                mdParam.put("number", number);
                mdParam.put("loadDetails", loadDetails);
                mdParam.put("ignoreDirtyLocale", ignoreDirtyLocale);
                MultiLangMetadataLoad metaDataService = new MultiLangMetadataLoad();
                ApiResult mdRes = metaDataService.doCustomService(mdParam);
                if (!mdRes.getSuccess()) {
                    // 表单【{}】导出失败
                    log.error("获取多语言文件失败: " + number, mdRes.getMessage());
                    metadataResult.setStatus(false);
                    metadataResult.setMessage(mdRes.getMessage());
                    // Failure entries carry no result map.
                    return metadataResult;
                }
                // Serializing the data to JSON text and parsing it back yields a plain map of JSON
                // values, detached from the loader's objects and their types.
                metadataResult.setResult(JSONObject.parseObject(JSONObject.toJSONString(mdRes.getData()), Map.class));
                return metadataResult;
            }));
        }

        // 遍历执行结果列表，获取每个元数据加载操作的结果并添加到结果列表中
        futureList.forEach(v -> {
            try {
                MultiLangMetadataBaseResult<Map<String, Object>> langMetadataResult = v.get();
                // The task never returns null, so this check never drops an entry; entries are
                // lost only through the catch below.
                if (langMetadataResult != null) {
                    results.add(langMetadataResult);
                }
            } catch (InterruptedException | ExecutionException e) {
                log.error("获取多语言文件失败: ", e);
            }
        });
        // 返回结果列表
        return results;
    }


    private static class MultiLangMetadataExtractServiceThreadPool {
        /**
         * Pool held in a nested class, so it is created on first use and shared by all extract
         * calls.
         */
        private static final ExecutorService executorService = ThreadPools.newExecutorService("MultiLangMetadataExtractServiceThreadPool",10);
    }
}
