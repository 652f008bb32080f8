/*
 * Tests the batch metadata rebuild, which takes app ids joined by '-' and a taskId and answers
 * before the rebuild runs on the thread pool. The inquiry service reads the task's state back by
 * taskId: endTime is "Running" until the task finishes. The finished result lists each app with
 * its own success flag. An unknown id fails only its own entry but makes the overall success
 * false. Apps 101 and 102 are seeded; 999 is not.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import kd.bos.threads.ThreadPools;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BatchRebuildMetadataServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.save("bos_devportal_bizapp", "id", 101L);
        TestSupport.save("bos_devportal_bizapp", "id", 102L);
    }

    /**
     * The inquiry data is a JSON string whose result field is itself JSON text, which is why it is
     * parsed twice.
     */
    static JSONObject inquire(String taskId) {
        ApiResult result = new InquiryRebuildMetadataService().doCustomService(Map.of("taskId", taskId));
        return JSON.parseObject(JSON.parseObject((String) result.getData()).getString("result"));
    }

    @Test
    void answersAtOnceThenCachesPerAppResult() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        for (int i = 0; i < 10; i++) { // hold every thread of the pool
            ThreadPools.executeOnceIncludeRequestContext("block", () -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The pool is held, so the rebuild cannot have run yet and the first inquiry must see
        // Running.
        ApiResult started = new BatchRebuildMetadataService().doCustomService(Map.of("appIds", "101-102-999", "taskId", "b1"));
        assertEquals(true, started.getSuccess());
        assertEquals("Running", inquire("b1").getString("endTime"));
        gate.countDown();
        // Opens the gate, then waits for the pool to drain before reading the final result.
        ThreadPools.awaitIdle();
        JSONObject done = inquire("b1");
        assertEquals(false, done.getBoolean("success"));
        assertEquals(JSON.parseArray("[{success:true,appNumber:'',appId:'101'},{success:true,appNumber:'',appId:'102'},"
                + "{success:false,appNumber:'',appId:'999',errorInfo:['unknown app: 999']}]"), done.getJSONArray("rebuildInfo"));
    }

    @Test
    void runningStatusNeverOverwritesAFinishedResult() throws Exception {
        for (int i = 0; i < 300; i++) { // a task that finished first used to be left "Running" (a few in a hundred)
            // Each run uses a new taskId and waits for the pool, so seeing Running here means the
            // running status was written after the final result.
            new BatchRebuildMetadataService().doCustomService(Map.of("appIds", "101", "taskId", "r" + i));
            ThreadPools.awaitIdle();
            assertNotEquals("Running", inquire("r" + i).getString("endTime"), "task r" + i);
        }
    }

    @Test
    void refusesEmptyAppIdsAndPlainUsers() {
        ApiResult empty = new BatchRebuildMetadataService().doCustomService(Map.of("appIds", "", "taskId", "e1"));
        assertEquals("appIds不能为空。", empty.getMessage());
        // Switches to a plain user, who is refused even with a valid app id.
        TestSupport.reset(false);
        assertFalse(new BatchRebuildMetadataService().doCustomService(Map.of("appIds", "101", "taskId", "e2")).getSuccess());
    }
}
