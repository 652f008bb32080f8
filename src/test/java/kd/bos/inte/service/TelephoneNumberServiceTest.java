/*
 * Calls the telephone-number service with a comma-separated list of country codes and one number.
 * It checks the per-country validity map, returned as JSON text, and the service's two failure
 * paths.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import host.TestSupport;
import kd.bos.entity.api.ApiResult;

class TelephoneNumberServiceTest {

    @Test
    void checksTheNumberForEachCountryGiven() {
        TestSupport.reset(true);
        // The spaces around the number are part of the input. The number is still judged valid for
        // CN and invalid for US, and the results are the strings "true" and "false".
        ApiResult result = new TelephoneNumberService().doCustomService(
                Map.of("countryNumbers", "CN,US", "telephoneNumber", " 13812345678 "));
        assertTrue(result.getSuccess());
        assertEquals("{\"CN\":\"true\",\"US\":\"false\"}", result.getData());
    }

    @Test
    void aMissingNumberFailsAndAUserWithoutRightsIsRefused() {
        TestSupport.reset(true);
        ApiResult missing = new TelephoneNumberService().doCustomService(Map.of("countryNumbers", "CN"));
        assertFalse(missing.getSuccess());
        // A missing telephoneNumber does not produce a validity result: the call fails, and its
        // message starts with the NullPointerException class name.
        assertTrue(missing.getMessage().startsWith("java.lang.NullPointerException"), missing.getMessage());

        // After reset(false) the same valid request fails with no data, and "permission error"
        // appears in its message or error code.
        TestSupport.reset(false);
        ApiResult refused = new TelephoneNumberService().doCustomService(
                Map.of("countryNumbers", "CN", "telephoneNumber", "13812345678"));
        assertFalse(refused.getSuccess());
        assertEquals(null, refused.getData());
        assertTrue((refused.getMessage() + refused.getErrorCode()).contains("permission error"));
    }
}
