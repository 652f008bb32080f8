/*
 * Checks that the prompt service returns one project's translations for one language as JSON keyed
 * by resource id, together with an md5, and then reports changed false when the caller sends that
 * md5 back. A second test checks that a user saved with issuperuser false and admintype 9 gets a
 * failed result.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GetPromptApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        // Only p1 and p2 are both projA and en_US; p3 differs by language and p4 by project, so
        // the content holds r1 and r2 alone.
        TestSupport.sql("insert into T_INT_PromptWordTran_L values ('p1','r2','en_US','Bye','projA'),"
                + " ('p2','r1','en_US','Hello','projA'), ('p3','r1','fr_FR','Salut','projA'), ('p4','r1','en_US','Other','projB')");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> get(String md5) {
        ApiResult result = new GetPromptApiService().doCustomService(
                Map.of("fileName", "projA.en_US", "md5", md5, "lanNum", "en_US", "projectName", "projA"));
        return (Map<String, Object>) result.getData();
    }

    @Test
    void givesTheFileAndItsMd5ThenOnlyWhenChanged() {
        Map<String, Object> first = get("");
        assertEquals("{\"r1\":\"Hello\",\"r2\":\"Bye\"}", first.get("content"));
        assertEquals(true, first.get("changed"));
        String md5 = (String) first.get("md5");
        // Upper-casing the md5 still counts as unchanged, and the reply then carries no content
        // key.
        assertEquals(Map.of("fileName", "projA.en_US", "md5", md5, "changed", false), get(md5.toUpperCase()));
    }

    @Test
    void refusesAUserWithoutRights() {
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false, "admintype", "9");
        assertFalse(new GetPromptApiService().doCustomService(Map.of("md5", "")).getSuccess());
    }
}
