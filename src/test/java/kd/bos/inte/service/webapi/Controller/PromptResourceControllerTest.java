/*
 * Tests that PromptResourceController.getString returns a project's resource-to-text map for a
 * locale, read from T_INT_PromptWordTran_L. It also checks the results for an unknown project and
 * for a user who is not a super user. Before each test the state is reset, PromptWordCacheNew is
 * emptied and four rows are inserted.
 */
package kd.bos.inte.service.webapi.Controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;

import host.TestSupport;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.openapi.common.result.CustomApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PromptResourceControllerTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        new PromptWordCacheNew().removeAll();
        // p3 (fr_FR) and p4 (projD) share resource r1 with p1. The exact map expected below
        // therefore shows filtering by both locale and project.
        TestSupport.sql("insert into T_INT_PromptWordTran_L values ('p1','r1','en_US','Hello','projC'),"
                + " ('p2','r2','en_US','Bye','projC'), ('p3','r1','fr_FR','Salut','projC'), ('p4','r1','en_US','Other','projD')");
    }

    @Test
    void givesTheProjectsWordsOfTheLocale() {
        // Locale.US is matched against the rows stored as "en_US".
        CustomApiResult<Map<String, String>> result = new PromptResourceController().getString("projC", Locale.US);
        assertTrue(result.isStatus());
        assertEquals(Map.of("r1", "Hello", "r2", "Bye"), result.getData());
    }

    @Test
    void anUnknownProjectIsAnEmptySuccessAndAUserWithoutRightsIsRefused() {
        CustomApiResult<Map<String, String>> unknown = new PromptResourceController().getString("nosuch", Locale.US);
        assertTrue(unknown.isStatus());
        assertEquals(Map.of(), unknown.getData());
        // After the super-user flag of user 1 is cleared, the same request for projC is refused
        // with error code "-1".
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false);
        CustomApiResult<Map<String, String>> refused = new PromptResourceController().getString("projC", Locale.US);
        assertFalse(refused.isStatus());
        assertEquals("-1", refused.getErrorCode());
    }
}
