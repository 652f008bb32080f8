/*
 * Tests the init-data apply service, whose data maps a table name to key values, and each key to a
 * row holding priKey (the key column), routeKey and field values for the desLanNumber locale. Data
 * arrives either as a JSON object or, with isEncrypt, as gzip-plus-Base64 text from GzipUtils. An
 * existing row for a key and locale is updated one field at a time, and a new key is inserted. A
 * bad table, field or locale name gives error code 1, a plain user gets message -1, and neither
 * case writes anything.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplyInitDataApiServiceTest {

    @BeforeEach
    void setUp() {
        // Logs in as a super user, because the last test shows that a plain user is refused.
        TestSupport.reset(true);
        // Both tables follow the shape the service writes to: fpkid, a key column, flocaleid and
        // the translated field.
        TestSupport.sql("create table t_demo_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100))",
                "create table t_code_l (fpkid varchar(36), fcode varchar(20), flocaleid varchar(10), fname varchar(100))");
    }

    private static ApiResult apply(String json) {
        return new ApplyInitDataApiService().doCustomService(JSON.parseObject(json));
    }

    private static String rows(String sql) {
        return TestSupport.query(sql).toString();
    }

    @Test
    void writesPlainThenEncryptedPayloadUpdatingExistingKey() throws Exception {
        // The first call inserts three rows across two tables from a plain JSON object; fastjson
        // accepts the unquoted keys.
        assertTrue(apply("{desLanNumber:'en_US',data:{t_demo_l:{'1001':{priKey:'fid',routeKey:'basedata',fname:'Apple'},"
                + "'1002':{priKey:'fid',routeKey:'basedata',fname:'Pear'}},"
                + "t_code_l:{A01:{priKey:'fcode',routeKey:'basedata',fname:'Cash'}}}}").getSuccess());
        // This second payload changes key 1001, adds key 1003 and leaves out key 1002.
        String changed = "{\"t_demo_l\":{\"1001\":{\"priKey\":\"fid\",\"routeKey\":\"basedata\",\"fname\":\"Green apple\"},"
                + "\"1003\":{\"priKey\":\"fid\",\"routeKey\":\"basedata\",\"fname\":\"Plum\"}}}";
        // Here isEncrypt is a Boolean, and data is chunked gzip-plus-Base64 text, since compress
        // defaults to chunked output.
        Map<String, Object> params = new HashMap<>(Map.of("desLanNumber", "en_US", "isEncrypt", true,
                "data", GzipUtils.compress(changed, "utf-8")));
        assertTrue(new ApplyInitDataApiService().doCustomService(params).getSuccess());
        // Key 1001 is updated in place rather than duplicated, key 1002 survives from the first
        // call, and key 1003 is new.
        assertEquals("[{fid=1001, flocaleid=en_US, fname=Green apple}, {fid=1002, flocaleid=en_US, fname=Pear}, "
                + "{fid=1003, flocaleid=en_US, fname=Plum}]", rows("select fid, flocaleid, fname from t_demo_l order by fid"));
        // The second payload named only t_demo_l, so t_code_l keeps what the first call wrote.
        assertEquals("[{fcode=A01, flocaleid=en_US, fname=Cash}]", rows("select fcode, flocaleid, fname from t_code_l"));
    }

    @Test
    void keyTypeDecidesBindingAndOnlyTheTargetLocaleIsUpdated() {
        // Seeds two locales for fid 1001, plus a text key '007'.
        TestSupport.sql("insert into t_demo_l values ('a', 1001, 'zh_CN', 'PingGuo'), ('b', 1001, 'en_US', 'Old')",
                "insert into t_code_l values ('c', '007', 'en_US', 'Old')");
        // bigint: "01001" is bound as the number 1001 and so updates; varchar: "007" and "7" stay two texts.
        assertTrue(apply("{desLanNumber:'en_US',data:{t_demo_l:{'01001':{priKey:'fid',routeKey:'basedata',fname:'New'}},"
                + "t_code_l:{'007':{priKey:'fcode',routeKey:'basedata',fname:'Bond'},"
                + "'7':{priKey:'fcode',routeKey:'basedata',fname:'Seven'}}}}").getSuccess());
        // Only the en_US row for fid 1001 changes, and the zh_CN row for the same fid keeps its
        // text.
        assertEquals("[{fid=1001, flocaleid=en_US, fname=New}, {fid=1001, flocaleid=zh_CN, fname=PingGuo}]",
                rows("select fid, flocaleid, fname from t_demo_l order by flocaleid"));
        // '007' matched the seeded row and was updated, while '7' was inserted as a separate key.
        assertEquals("[{fcode=007, fname=Bond}, {fcode=7, fname=Seven}]", rows("select fcode, fname from t_code_l order by fcode"));
    }

    @Test
    void anUpdateKeepsTheFieldsThatARowDidNotSend() {
        TestSupport.sql("create table t_two_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100), fdesc varchar(100))",
                "insert into t_two_l values ('a', 1001, 'en_US', 'Apple', 'Fruit'), ('b', 1002, 'en_US', 'Pear', 'Green')");
        assertTrue(apply("{desLanNumber:'en_US',data:{t_two_l:{'1001':{priKey:'fid',routeKey:'basedata',fname:'Apple2',fdesc:'Red'},"
                + "'1002':{priKey:'fid',routeKey:'basedata',fname:'Pear2'}}}}").getSuccess());
        // Key 1002 sent no fdesc, so its old value Green stays; fields missing from a row are left
        // as they are, not set to null.
        assertEquals("[{fid=1001, fname=Apple2, fdesc=Red}, {fid=1002, fname=Pear2, fdesc=Green}]",
                rows("select fid, fname, fdesc from t_two_l order by fid"));
    }

    @Test
    void rejectsBadNamesAndPlainUsersWithoutWriting() {
        // The template takes, in order, the locale, the table name and the field name.
        String bad = "{desLanNumber:'%s',data:{%s:{'1':{priKey:'fid',routeKey:'basedata',%s:'x'}}}}";
        // t_demo does not exist here.
        assertEquals("1", apply(String.format(bad, "en_US", "t_demo", "fname")).getErrorCode());
        // A field name carrying SQL text is refused.
        assertEquals("1", apply(String.format(bad, "en_US", "t_demo_l", "'fname=1;--'")).getErrorCode());
        // A locale written with a hyphen is refused.
        assertEquals("1", apply(String.format(bad, "en-US", "t_demo_l", "fname")).getErrorCode());
        assertEquals("[{n=0}]", rows("select count(*) n from t_demo_l"));
        // reset empties the database, so the table has to be created again for the plain user.
        TestSupport.reset(false);
        TestSupport.sql("create table t_demo_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100))");
        // A plain user is reported through the message, not through the error code.
        assertEquals("-1", apply(String.format(bad, "en_US", "t_demo_l", "fname")).getMessage());
        assertEquals("[{n=0}]", rows("select count(*) n from t_demo_l"));
    }
}
