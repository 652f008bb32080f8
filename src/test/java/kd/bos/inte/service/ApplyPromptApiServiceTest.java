/*
 * Tests the prompt-word apply service against T_INT_PromptWordTran_L, whose rows hold five values:
 * fpkid, a word id, a locale, a translation and a project. The payload carries deleteParams and
 * saveParams. If an insert fails, the deletes made in the same call are undone. Without
 * enabledProject, a delete of (id, locale) removes matching rows in every project; with
 * enabledProject, a third value limits the delete to that project. After applying, the service
 * clears the word cache, so PromptResourceController reads the new rows.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import host.TestSupport;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.inte.service.webapi.Controller.PromptResourceController;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplyPromptApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        // Empties the prompt-word cache so that each test first reads from the table.
        new PromptWordCacheNew().removeAll();
        TestSupport.sql("insert into T_INT_PromptWordTran_L values ('p1','r1','en_US','Hello','projA'),"
                + " ('p2','r2','en_US','Bye','projA'), ('p3','r1','en_US','Other','projB')");
    }

    private static ApiResult apply(String json) {
        return new ApplyPromptApiService().doCustomService(JSON.parseObject(json));
    }

    /**
     * Reads a project's en_US words through the controller, which goes through the cache.
     */
    private static Object words(String project) {
        return new PromptResourceController().getString(project, Locale.US).getData();
    }

    private static String rows() {
        return TestSupport.query("select fpkid, ftranslation from T_INT_PromptWordTran_L order by fpkid").toString();
    }

    @Test
    void replacesRowsOfEveryProjectAndClearsTheCache() {
        // This read fills the cache for projB, so the later empty result shows that the service
        // cleared the cache.
        assertEquals(Map.of("r1", "Other"), words("projB"));
        // With no project given, deleting r1/en_US removes p1 from projA and p3 from projB.
        ApiResult result = apply("{data:{deleteParams:[['r1','en_US']],saveParams:[['p1b','r1','en_US','Hi','projA']]}}");
        assertTrue(result.getSuccess(), result.getMessage());
        assertEquals("[{fpkid=p1b, ftranslation=Hi}, {fpkid=p2, ftranslation=Bye}]", rows());
        assertEquals(Map.of(), words("projB"));
        assertEquals(Map.of("r1", "Hi", "r2", "Bye"), words("projA"));
    }

    @Test
    void compressedPayloadByProjectDeletesOnlyThatProjectsRow() throws Exception {
        assertEquals(Map.of("r1", "Other"), words("projB"));
        // The three-value delete removes only projB's r1, so p1 in projA stays.
        String data = GzipUtils.compress("{deleteParams:[['r1','en_US','projB']],saveParams:[['p3b','r1','en_US','Other2','projB']]}", "utf-8");
        // Here isEncrypt is the string "true", where the init-data test passes a Boolean.
        ApiResult result = apply(JSON.toJSONString(Map.of("enabledProject", true, "isEncrypt", "true", "data", data)));
        assertTrue(result.getSuccess(), result.getMessage());
        assertEquals("[{fpkid=p1, ftranslation=Hello}, {fpkid=p2, ftranslation=Bye}, {fpkid=p3b, ftranslation=Other2}]", rows());
        assertEquals(Map.of("r1", "Other2"), words("projB"));
    }

    @Test
    void aFailedInsertKeepsTheDeletedRows() {
        // The insert reuses fpkid p2, which already exists, so it fails and the r1 rows deleted
        // before it come back.
        ApiResult result = apply("{data:{deleteParams:[['r1','en_US']],saveParams:[['p2','r1','en_US','Hi','projA']]}}");
        assertFalse(result.getSuccess());
        assertEquals("[{fpkid=p1, ftranslation=Hello}, {fpkid=p2, ftranslation=Bye}, {fpkid=p3, ftranslation=Other}]", rows());
    }

    @Test
    void missingSaveListOrRightsChangesNothing() {
        ApiResult noSave = apply("{data:{deleteParams:[['r1','en_US']]}}");
        assertFalse(noSave.getSuccess());
        // Leaving out saveParams ends in a NullPointerException, reported in the message.
        assertTrue(noSave.getMessage().startsWith("java.lang.NullPointerException"), noSave.getMessage());
        // Saving over user 1 turns the logged-in user into a plain user.
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false);
        assertFalse(apply("{data:{deleteParams:[['r1','en_US']],saveParams:[]}}").getSuccess());
        // All three seeded rows are still there after both refused calls.
        assertEquals(3, TestSupport.query("select * from T_INT_PromptWordTran_L").size());
    }
}
