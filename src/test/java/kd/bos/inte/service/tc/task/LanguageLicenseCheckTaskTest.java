/*
 * Checks the language licence-check task. Without a sch_job record numbered
 * trans_tc_checkLanguageLicenseTask, the task throws. With that job present, a run leaves every
 * inte_enabledlanguage record as it was and creates no sch_schedule.
 */
package kd.bos.inte.service.tc.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import host.Store;
import host.TestSupport;
import kd.bos.context.RequestContext;

class LanguageLicenseCheckTaskTest {

    @Test
    void refusingLicenceChangesNoLanguageAndTheJobMustExist() {
        TestSupport.reset(true);
        // Both seeded languages have a build of a product other than cosmic, and both start
        // enabled, with en_US as the default.
        TestSupport.sql("insert into t_int_language_build (fid, fproducttype) values (13, 'constellation'), (15, 'galaxy')");
        TestSupport.save("inte_enabledlanguage", "id", 13L, "number", "en_US", "enabledlang", true, "isdefault", true);
        TestSupport.save("inte_enabledlanguage", "id", 15L, "number", "zh_TW", "enabledlang", true, "isdefault", false);
        String before = Store.query("inte_enabledlanguage", null, null).toString();
        LanguageLicenseCheckTask task = new LanguageLicenseCheckTask();
        // Without the job record the task throws a NullPointerException instead of returning a
        // result.
        assertThrows(NullPointerException.class, () -> task.execute(RequestContext.get(), new HashMap<>()));

        TestSupport.save("sch_job", "number", "trans_tc_checkLanguageLicenseTask");
        task.execute(RequestContext.get(), new HashMap<>());
        // The records render the same before and after the run, so neither language is disabled
        // and its default flag is unchanged.
        assertEquals(before, Store.query("inte_enabledlanguage", null, null).toString());
        assertEquals(0, Store.query("sch_schedule", null, null).size());
    }
}
