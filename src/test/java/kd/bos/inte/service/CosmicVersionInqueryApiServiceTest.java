/*
 * Tests the version inquiry, which reads t_bas_industry_version and reports the cosmic_bos row. It
 * returns a Java-serialized map of productName and version as unchunked Base64, and ignores rows
 * of other products. Without a cosmic_bos row it fails with a fixed message.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.Map;

import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CosmicVersionInqueryApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
    }

    @Test
    void reportsThePlatformVersionAsASerialisedMap() throws Exception {
        TestSupport.sql("insert into t_bas_industry_version (fid, fproductnumber, fversion) values (1, 'cosmic_bos', '5.0.1'), (2, 'galaxy_x', '4.0')");
        ApiResult result = new CosmicVersionInqueryApiService().doCustomService(Map.of());
        // Uses the basic decoder, which rejects line breaks, so the reply must be plain Base64.
        byte[] bytes = Base64.getDecoder().decode((String) result.getData());
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            assertEquals(Map.of("productName", "Cosmic", "version", "5.0.1"), in.readObject());
        }
    }

    @Test
    void withoutAPlatformRowItFails() {
        ApiResult result = new CosmicVersionInqueryApiService().doCustomService(Map.of());
        assertFalse(result.getSuccess());
        assertEquals("版本信息获取失败。", result.getMessage());
    }
}
