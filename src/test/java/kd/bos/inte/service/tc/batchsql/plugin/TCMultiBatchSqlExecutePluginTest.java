/*
 * Checks the plugin that, after an upgrade script runs, applies the translated rows staged in
 * t_int_tc_batchsql to their language tables. For each table it takes the highest pending (status
 * 0) version by numeric comparison and writes each record's JSON fields into the row with that
 * data id and locale. It then marks the staged rows with status 1 and an apply time. script()
 * stages rows, run() calls the plugin, and rows() renders query results as text.
 */
package kd.bos.inte.service.tc.batchsql.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.TestSupport;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlParam;

class TCMultiBatchSqlExecutePluginTest {
    /**
     * The file name carries product demo and locale fr_FR, the same values script() writes into
     * each staged row.
     */
    private static final String FILE = "upgrade/tc_batchsql_demo_fr_FR.sql";

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        // The two tables key fid differently, as bigint and as varchar. The existing en_US Apple
        // row must survive when fr_FR is applied.
        TestSupport.sql("create table t_demo_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(100), fdesc varchar(100))",
                "create table t_other_l (fpkid varchar(36) primary key, fid varchar(36), flocaleid varchar(10), fname varchar(100))",
                "insert into t_demo_l values ('en', 1001, 'en_US', 'Apple', null)");
    }

    /** The script's records of a table: (data id, JSON data) pairs. */
    private static void script(String table, String version, String status, String... idsAndData) {
        // Each pair of arguments becomes one staged row with app bd, route key basedata, data key
        // fid and locale fr_FR. Values are concatenated into the SQL, so they must not contain
        // single quotes.
        for (int i = 0; i < idsAndData.length; i += 2) {
            TestSupport.sql("insert into t_int_tc_batchsql (fproductcode, fapp, ftablename, froutekey, fdatakey, fdataid, fdata,"
                    + " flocaleid, fversion, fstatus) values ('demo', 'bd', '" + table + "', 'basedata', 'fid', '" + idsAndData[i]
                    + "', '" + idsAndData[i + 1] + "', 'fr_FR', '" + version + "', '" + status + "')");
        }
    }

    private static Map<String, Object> run(String file) {
        // The plugin's result map is returned; tests read its success and errorInfo keys.
        return new TCMultiBatchSqlExecutePlugin().afterExecuteSqlWithResult("1", "1", "basedata", file).getResult();
    }

    private static String rows(String sql) {
        return TestSupport.query(sql).toString();
    }

    @Test
    void appliesTheNewestPendingVersionOfEachTableOnce() {
        script("t_demo_l", "1.1", "0", "1001", "{\"fname\":\"Pomme\"}", "1002", "{\"fname\":\"Poire\"}");
        // JSON keys match columns regardless of case, so FNAME fills fname.
        script("t_other_l", "1.1", "0", "A1", "{\"FNAME\":\"Un\"}");
        assertEquals(true, run(FILE).get("success"));
        String applied = "[{fid=1001, flocaleid=en_US, fname=Apple}, {fid=1001, flocaleid=fr_FR, fname=Pomme}, "
                + "{fid=1002, flocaleid=fr_FR, fname=Poire}, {fid=A1, flocaleid=fr_FR, fname=Un}]";
        String sql = "select cast(fid as varchar) fid, flocaleid, fname from t_demo_l union all select fid, flocaleid, fname from t_other_l order by 1, 2";
        assertEquals(applied, rows(sql));
        // All three staged rows end with status 1 and an apply time.
        assertEquals("[{fstatus=1, n=3}]", rows("select fstatus, count(*) n from t_int_tc_batchsql where fapplytime is not null group by fstatus"));

        // A second run with the same file finds nothing pending, so the edited Gone value stays.
        TestSupport.sql("update t_demo_l set fname = 'Gone' where fid = 1001 and flocaleid = 'fr_FR'");
        assertEquals(true, run(FILE).get("success"));
        assertEquals(applied.replace("Pomme", "Gone"), rows(sql));
    }

    @Test
    void newVersionReplacesUneditedValuesKeepsEditedOnesAndFillsNewFields() {
        // Version 1.0 is staged as already applied. After the run, 1.1 writes Pomme for 1001 and
        // Poire for 1002.
        script("t_demo_l", "1.0", "1", "1001", "{\"fname\":\"Old\"}");
        script("t_demo_l", "1.1", "0", "1001", "{\"fname\":\"Pomme\"}", "1002", "{\"fname\":\"Poire\"}");
        run(FILE);
        TestSupport.sql("update t_demo_l set fname = 'Edited' where fid = 1002");
        // A value still equal to what 1.1 wrote counts as unedited and is replaced, so 1001
        // becomes Pomme2 while 1002 keeps Edited. fdesc, which had no value before, is filled for
        // both rows.
        script("t_demo_l", "1.2", "0", "1001", "{\"fname\":\"Pomme2\",\"fdesc\":\"Fruit\"}", "1002", "{\"fname\":\"Poire2\",\"fdesc\":\"Fruit\"}");
        // 1.1.5 and 1.0.9 are pending but lower than 1.2, so their values are not written.
        // Afterwards only 1.1 and 1.2 remain staged, both with status 1.
        script("t_demo_l", "1.1.5", "0", "1001", "{\"fname\":\"Mid\"}");
        script("t_demo_l", "1.0.9", "0", "1001", "{\"fname\":\"Low\"}");
        assertEquals(true, run(FILE).get("success"));
        assertEquals("[{fid=1001, fname=Pomme2, fdesc=Fruit}, {fid=1002, fname=Edited, fdesc=Fruit}]",
                rows("select fid, fname, fdesc from t_demo_l where flocaleid = 'fr_FR' order by fid"));
        assertEquals("[{fversion=1.1, fstatus=1}, {fversion=1.2, fstatus=1}]",
                rows("select distinct fversion, fstatus from t_int_tc_batchsql order by fversion"));
    }

    @Test
    void choosesTheHighestPendingVersionByNumber() {
        // 1.10 must win over 1.9 and 1.2, which plain text ordering would not give. 2.0 is not
        // chosen because its status 1 marks it as applied.
        script("t_demo_l", "1.2", "0", "1001", "{}");
        script("t_demo_l", "1.10", "0", "1001", "{}");
        script("t_demo_l", "1.9", "0", "1001", "{}");
        script("t_demo_l", "2.0", "1", "1001", "{}");
        assertEquals("1.10", TCMultiBatchSqlExecutePlugin.queryUnApplyLastVer(new BatchSqlParam(FILE)).get(0).getVersion());
    }

    @Test
    void missingTargetTableOrBadNameFails() {
        script("t_missing_l", "1.0", "0", "1", "{\"fname\":\"X\"}");
        script("t_other_l", "1.0", "0", "A1", "{\"fname\":\"Un\"}");
        Map<String, Object> result = run(FILE);
        assertEquals(false, result.get("success"));
        // The error text names the failing table and ends with a CRLF.
        assertEquals("batchSql execute fail,tablename:t_missing_l\r\n", result.get("errorInfo"));
        // t_other_l is still applied, so one table's failure does not stop the others.
        assertEquals("[{fname=Un}]", rows("select fname from t_other_l"));
        // A file name without the tc_batchsql_ product and locale parts fails.
        assertEquals(false, run("demo.sql").get("success"));
    }
}
