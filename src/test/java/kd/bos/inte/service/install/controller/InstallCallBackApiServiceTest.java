/*
 * Checks that the install callback API records each language's install status, message and time in
 * the t_int_language row with the matching fnumber. rows() takes a text snapshot of those columns,
 * so the state after a failed call can be compared with the state before it.
 */
package kd.bos.inte.service.install.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.TestSupport;
import kd.bos.inte.service.install.model.InstallResult;
import kd.bos.openapi.common.result.CustomApiResult;

class InstallCallBackApiServiceTest {

    @Test
    void recordsEachResultAndStopsAtAnUnknownStatus() {
        TestSupport.reset(true);
        TestSupport.sql("insert into t_int_language (fid, fnumber) values (1, 'fr_FR'), (2, 'de_DE')");
        InstallCallBackApiService api = new InstallCallBackApiService();
        // Status success is stored as finstallstatus 3 and processing as 2. Neither sets fenable,
        // which stays 0.
        assertTrue(api.callback(List.of(new InstallResult("fr_FR", "success", "ok", new Date(0)),
                new InstallResult("de_DE", "processing", "half", null))).isStatus());
        String recorded = rows();
        assertEquals("[{fnumber=fr_FR, finstallstatus=3, finstallmsg=ok, fenable=0}, "
                + "{fnumber=de_DE, finstallstatus=2, finstallmsg=half, fenable=0}]", recorded);
        // The Date(0) passed with the fr_FR result is stored as finstalltime and reads back as 0
        // milliseconds.
        assertEquals(0L, ((Date) TestSupport.query("select finstalltime from t_int_language where fid = 1").get(0)
                .get("finstalltime")).getTime());

        // The unknown status in the first result fails the whole call with that status in its
        // message. The unchanged rows show that neither the first result's message nor the later
        // success for de_DE is recorded.
        CustomApiResult<Boolean> failed = api.callback(List.of(new InstallResult("fr_FR", "bogus", "x", null),
                new InstallResult("de_DE", "success", "never", null)));
        assertFalse(failed.isStatus());
        assertEquals("unknown install status: bogus", failed.getMessage());
        assertEquals(recorded, rows());
    }

    private static String rows() {
        return TestSupport.query("select fnumber, finstallstatus, finstallmsg, fenable from t_int_language order by fid").toString();
    }
}
