/*
 * Checks how the product-version service picks a product family and its highest version from the
 * t_bas_industry_version and t_bas_versioncaption rows seeded before each test. Every expected map
 * is built by version(), which always carries cosmicVer 5.0.1 from the cosmic_bos row. The tests
 * cover a named family in any letter case, the fallback order when no family or an unrecognised
 * one is named, and the two failure paths.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import host.TestSupport;
import kd.bos.openapi.common.result.CustomApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductVersionInqueryApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        // Versions are compared as numbers, not as text: galaxy_b 4.0.10 must beat 4.0.9 and
        // 4.0.2, and constellation_fi 2.10 must beat 2.9. Rows 5 and 6 hold 9.9 and 8.0 but are
        // not the answer in these tests. Row 5 differs from rows 2 to 4 in the last column of its
        // caption row, and row 6 differs in fisv.
        TestSupport.sql("insert into t_bas_industry_version (fid, fisv, fproductnumber, fversion) values"
                        + " (1, 'kingdee', 'cosmic_bos', '5.0.1'), (2, 'kingdee', 'galaxy_a', '4.0.9'),"
                        + " (3, 'kingdee', 'galaxy_b', '4.0.10'), (4, 'kingdee', 'galaxy_c', '4.0.2'),"
                        + " (5, 'kingdee', 'galaxy_d', '9.9'), (6, 'other', 'galaxy_e', '8.0'),"
                        + " (7, 'kingdee', 'constellation_hr', '2.9'), (8, 'kingdee', 'constellation_fi', '2.10')",
                "insert into t_bas_versioncaption values (2, 'starry sky', 'c'), (3, 'starry sky', 'c'),"
                        + " (4, 'starry sky', 'c'), (5, 'starry sky', ''), (6, 'starry sky', 'c')");
    }

    private static CustomApiResult<Map<String, Object>> ask(Map<String, Object> request) {
        return new ProductVersionInqueryApiService().getProductVersion(request);
    }

    private static Map<String, Object> version(String product, String version) {
        return Map.of("cosmicVer", "5.0.1", "product", product, "version", version);
    }

    @Test
    void givesTheHighestVersionOfTheNamedProductWhateverItsCase() {
        assertEquals(version("GALAXY", "4.0.10"), ask(Map.of("product", "galaxy")).getData());
        assertEquals(version("CONSTELLATION", "2.10"), ask(Map.of("product", "CONSTELLATION")).getData());
        assertEquals(version("COSMIC", "5.0.1"), ask(Map.of("product", "Cosmic")).getData());
    }

    @Test
    void withNoProductNamedTriesGalaxyThenConstellationThenThePlatform() {
        assertEquals(version("GALAXY", "4.0.10"), ask(Map.of()).getData());
        TestSupport.sql("delete from t_bas_versioncaption");
        // Once the caption rows are gone the galaxy family is skipped, so the unrecognised product
        // "other" ends at constellation.
        assertEquals(version("CONSTELLATION", "2.10"), ask(Map.of("product", "other")).getData());
        TestSupport.sql("delete from t_bas_industry_version where fproductnumber like 'constellation%'");
        assertEquals(version("COSMIC", "5.0.1"), ask(Map.of()).getData());
    }

    @Test
    void failsWithoutAPlatformRowOrRights() {
        TestSupport.sql("delete from t_bas_industry_version where fproductnumber = 'cosmic_bos'");
        CustomApiResult<Map<String, Object>> noPlatform = ask(Map.of("product", "GALAXY"));
        // Without the cosmic_bos row the call fails with error code 9999, even though galaxy rows
        // still exist.
        assertEquals("9999", noPlatform.getErrorCode());
        assertEquals("苍穹版本信息获取失败。", noPlatform.getMessage());
        // Here the code is -1 rather than 9999, although the platform row is still missing, so a
        // non-superuser with admintype 9 is refused before any version is read.
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false, "admintype", "9");
        CustomApiResult<Map<String, Object>> refused = ask(Map.of());
        assertFalse(refused.isStatus());
        assertEquals("-1", refused.getErrorCode());
    }
}
