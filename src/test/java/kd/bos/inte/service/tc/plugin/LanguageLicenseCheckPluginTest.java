/*
 * Checks the language licence-check plugin that runs after upgrade scripts. For a
 * trans_languagelicensecheck script ending in a locale, it enables the language in both
 * t_int_language and inte_enabledlanguage when every build of that language is cosmic, compared in
 * any case. When the language also has a build of another product, it leaves the language disabled
 * and schedules one check job with a monthly plan. Any other script name only reloads the prompt
 * translation cache. enabled() reports both stores in one string.
 */
package kd.bos.inte.service.tc.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import host.TestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptResourceUtils;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.threads.ThreadPools;

class LanguageLicenseCheckPluginTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.sql("insert into t_int_language (fid, fnumber, fname) values (11, 'fr_FR', 'French'), (12, 'ja_JP', 'Japanese'),"
                        + " (13, 'en_US', 'English'), (14, 'ko', 'Korean')",
                "insert into t_int_language_build (fid, fproducttype) values (11, 'COSMIC'), (12, 'cosmic'), (13, 'cosmic'),"
                        + " (13, 'constellation'), (14, 'cosmic')");
        // ja_JP starts with a disabled inte_enabledlanguage record, while fr_FR and ko have none.
        TestSupport.save("inte_enabledlanguage", "id", 12L, "number", "ja_JP", "enabledlang", false, "enabledmultilang", false);
    }

    private static Object run(String file) throws InterruptedException {
        Object success = new LanguageLicenseCheckPlugin().afterExecuteSqlWithResult("1", "1", "basedata", file).getResult().get("success");
        // Waiting for the pool to go idle lets any work the plugin handed to ThreadPools finish
        // before the assertions read the stores.
        ThreadPools.awaitIdle();
        return success;
    }

    private static String enabled() {
        return TestSupport.query("select fnumber from t_int_language where fenable = '1' order by fid").toString() + " "
                + Store.query("inte_enabledlanguage", null, null).stream().filter(o -> o.getBoolean("enabledlang"))
                .map(o -> o.getString("number")).sorted().collect(Collectors.toList());
    }

    @Test
    void enablesPlatformOnlyLanguagesByListedOrLooseName() throws InterruptedException {
        // The locale is read from the end of the name, whether or not the name has a path or a v2
        // part.
        assertEquals(true, run("upgrade/trans_languagelicensecheck_v2_fr_FR.sql"));
        assertEquals(true, run("trans_languagelicensecheck_ja_JP.sql"));
        // An extra x part before the locale still works, and the short code ko is accepted.
        assertEquals(true, run("trans_languagelicensecheck_x_ko.sql"));
        assertEquals("[{fnumber=fr_FR}, {fnumber=ja_JP}, {fnumber=ko}] [fr_FR, ja_JP, ko]", enabled());
        // None of these languages has a build other than cosmic, so no job is created.
        assertEquals(0, Store.query("sch_job", null, null).size());
    }

    @Test
    void licensedLanguageIsNotEnabledAndGetsItsCheckJob() throws InterruptedException {
        // en_US also has a constellation build, so it stays disabled, and a
        // LanguageLicenseCheckTask job is scheduled.
        assertEquals(true, run("trans_languagelicensecheck_en_US.sql"));
        assertEquals("[] []", enabled());
        DynamicObject job = Store.query("sch_job", null, null).get(0);
        assertEquals("kd.bos.inte.service.tc.task.LanguageLicenseCheckTask", job.getString("taskclassname"));
        DynamicObject plan = Store.query("sch_schedule", null, null).get(0);
        assertEquals(job.getString("id"), plan.getString("job"));
        // The plan runs at 01:00 on today's day of the month, or on the 1st when today is after
        // the 28th. For example, on the 30th the cron is "0 0 1 1 * ?".
        int day = Integer.parseInt(new SimpleDateFormat("d").format(new Date()));
        assertEquals("0 0 1 " + (day > 28 ? 1 : day) + " * ?", plan.getString("cronexpression"));

        // A second run keeps the single existing job and does not add another.
        run("trans_languagelicensecheck_en_US.sql");
        assertEquals("[" + job.getString("id") + "]", Store.query("sch_job", null, null).stream()
                .map(o -> o.getString("id")).collect(Collectors.toList()).toString());
    }

    @Test
    void otherNamesOnlyClearThePromptCache() throws InterruptedException {
        // The seeded row is the fr_FR translation of key k in bundle p, and reading it first
        // caches "old".
        TestSupport.sql("insert into T_INT_PromptWordTran_L values ('1', 'k', 'fr_FR', 'old', 'p')");
        assertEquals("old", PromptResourceUtils.getResourceBundle("p", Locale.FRANCE).getString("k"));
        TestSupport.sql("update T_INT_PromptWordTran_L set FTranslation = 'new'");
        // A script name that is not a licence check still clears the cache, so the updated
        // translation becomes visible, and no language is enabled.
        assertEquals(true, run("other_script_fr_FR.sql"));
        assertEquals("new", PromptResourceUtils.getResourceBundle("p", Locale.FRANCE).getString("k"));
        assertEquals("[] []", enabled());
    }

    @Test
    void planDayAfterThe28thIsTheFirstAndAGivenDayReplacesThePlan() {
        JobDispatcherProxy proxy = new JobDispatcherProxy();
        // Given day 29, the plan is put on the 1st.
        LanguageLicenseCheckPlugin.createPlan("7", proxy, "29");
        DynamicObject first = Store.query("sch_schedule", null, null).get(0);
        assertEquals("0 0 1 1 * ?", first.getString("cronexpression"));
        // Without a day, the existing plan is kept with the same id.
        LanguageLicenseCheckPlugin.createPlan("7", proxy);
        assertEquals(first.getString("id"), Store.query("sch_schedule", null, null).get(0).getString("id"));
        // Given day 28, the plan is replaced by a new one with a new id on that day.
        LanguageLicenseCheckPlugin.createPlan("7", proxy, "28");
        DynamicObject replaced = Store.query("sch_schedule", null, null).get(0);
        assertNotEquals(first.getString("id"), replaced.getString("id"));
        assertEquals("0 0 1 28 * ?", replaced.getString("cronexpression"));
    }
}
