/*
 * Checks that the basic-info API picks the default language from the inte_enabledlanguage records
 * and returns it as gzip-compressed JSON, and that it refuses a user without rights.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.TestSupport;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.openapi.common.result.CustomApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GetBasicInfoApiTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.save("inte_enabledlanguage", "id", 11L, "number", "zh_CN", "enabledlang", true, "isdefault", false);
        // fr_FR is marked default but not enabled, and zh_CN is enabled but not default; neither
        // of these alone makes a language the answer.
        TestSupport.save("inte_enabledlanguage", "id", 12L, "number", "fr_FR", "enabledlang", false, "isdefault", true);
    }

    private static String defaultLang() throws Exception {
        CustomApiResult<String> result = new GetBasicInfoApi().getBasicInfo();
        return GzipUtils.uncompress(result.getData(), "UTF-8");
    }

    @Test
    void givesTheEnabledDefaultLanguageCompressed() throws Exception {
        TestSupport.save("inte_enabledlanguage", "id", 13L, "number", "en_US", "enabledlang", true, "isdefault", true);
        // en_US is the only record that is both enabled and default, so it is the answer.
        assertEquals("{\"defaultLang\":\"en_US\"}", defaultLang());
    }

    @Test
    void fallsBackToZhCnAndRefusesAUserWithoutRights() throws Exception {
        // With no language both enabled and default, the answer falls back to zh_CN, not to the
        // default-marked fr_FR.
        assertEquals("{\"defaultLang\":\"zh_CN\"}", defaultLang());
        // Saving a bos_user with issuperuser false makes the same call fail.
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false);
        assertFalse(new GetBasicInfoApi().getBasicInfo().isStatus());
    }
}
