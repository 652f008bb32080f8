/*
 * Checks the rebuild inquiry service. A batch rebuild of app 101 is started with a gzip-compressed
 * app list and task id. Once the thread pools are idle, the inquiry gets the same compressed id
 * and isEncrypt, and returns a compressed result whose status has success true and app 101 in
 * rebuildInfo. An unknown task id gives result as the string of an empty JSON object.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.threads.ThreadPools;
import org.junit.jupiter.api.Test;

class InquiryRebuildMetadataServiceTest {

    @Test
    void compressedTaskIdInCompressedResultOut() throws Exception {
        TestSupport.reset(true);
        TestSupport.save("bos_devportal_bizapp", "id", 101L);
        String taskId = GzipUtils.compress("gz-task", "utf-8");
        new BatchRebuildMetadataService().doCustomService(Map.of("appIds", GzipUtils.compress("101", "utf-8"), "taskId", taskId, "isEncrypt", "true"));
        ThreadPools.awaitIdle();
        // isEncrypt is passed as a String to the batch service and as a Boolean here.
        ApiResult result = new InquiryRebuildMetadataService().doCustomService(Map.of("taskId", taskId, "isEncrypt", true));
        String compressed = JSON.parseObject((String) result.getData()).getString("result");
        JSONObject status = JSON.parseObject(GzipUtils.uncompress(compressed, "utf-8"));
        assertEquals(true, status.getBoolean("success"));
        assertEquals("101", status.getJSONArray("rebuildInfo").getJSONObject(0).getString("appId"));
    }

    @Test
    void unknownTaskGivesEmptyObject() {
        TestSupport.reset(true);
        assertEquals("{\"result\":\"{}\"}", new InquiryRebuildMetadataService().doCustomService(Map.of("taskId", "none")).getData());
    }
}
