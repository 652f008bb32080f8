/*
 * Applies multi-language metadata for many forms in parallel: each input map is handed to
 * MultiLangMetadataUpdate on a shared pool of 10 threads, and the caller blocks until all tasks
 * finish. The futures are read in submission order, so results keep the input order. A failed
 * update becomes an entry with status false and the update's message. A task that throws instead
 * is only logged and leaves no entry.
 */
package kd.bos.inte.service.webapi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataApplyParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBaseResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.metadata.MultiLangMetadataUpdate;
import kd.bos.threads.ThreadPools;

public class MultiLangMetadataApplyService {

    private static final Log log = LogFactory.getLog(MultiLangMetadataApplyService.class);

    // 获取并设置返回结果
    public static List<MultiLangMetadataBaseResult<String>> applyMultiLangFile(MultiLangMetadataApplyParam applyParam) {
        // Each map is passed to the update service as is; only its "id" entry is read here, and it
        // must be a String or the cast throws inside the task.
        List<Map<String, Object>> params = applyParam.getParams();
        // 任务结果列表，可以用于获取任务执行的结果
        List<Future<MultiLangMetadataBaseResult<String>>> futureList = new ArrayList<>(params.size());
        List<MultiLangMetadataBaseResult<String>> results = new ArrayList<>(params.size());

        for(Map<String, Object> param:params){
            // 提交任务到线程池并添加任务结果到任务列表
            futureList.add(MultiLangMetadataApplyServiceThreadPool.executorService.submit(() -> {
               // 创建一个结果对象
                MultiLangMetadataBaseResult<String> metadataResult = new MultiLangMetadataBaseResult<>();
                // 将当前参数的id设置为结果对象的number
                metadataResult.setNumber((String)param.get("id"));
                // 创建元数据更新服务对象
                MultiLangMetadataUpdate metadataUpdateService = new MultiLangMetadataUpdate();
                // 执行元数据更新操作
                ApiResult apiResult = metadataUpdateService.doCustomService(param);
                // 判断元数据更新操作是否成功
                if (!apiResult.getSuccess()) {
                    //表单[id]应用失败
                    log.error("页面应用失败:" + param.get("id"));
                    metadataResult.setStatus(false);
                    metadataResult.setMessage(apiResult.getMessage());
                }
                // A successful update returns an entry carrying only the number, with status left
                // at the result object's default.
                return metadataResult;
            }));
        }
        // 遍历执行结果列表，获取每个元数据更新操作的结果并添加到结果列表中
        futureList.forEach(v -> {
            // get() blocks on each future in turn; an interrupt or task exception is logged and
            // skipped, so the list can be shorter than params.
            try {
                // 获取元数据更新操作的结果
                MultiLangMetadataBaseResult<String> langMetadataResult = v.get();
                // 判断元数据更新操作的结果是否为空，如不为空则添加到结果列表中
                if (langMetadataResult != null) {
                    results.add(langMetadataResult);
                }
            } catch (InterruptedException | ExecutionException e) {
                // 记录异常信息
                log.error("获取多语言文件失败: ", e);
            }
        });
        // 返回结果列表
        return results;
    }

    private static class MultiLangMetadataApplyServiceThreadPool {
        /**
         * Nested holder class: the pool is created on first use and shared by every call, so
         * concurrent requests compete for the same threads.
         */
        private static final ExecutorService executorService = ThreadPools.newExecutorService("MultiLangMetadataApplyServiceThreadPool",10);
    }
}
