/*
 * Tests the init-data read, whose data is a list of requests. Each request names a table, a
 * srlannum locale, a pkname key column, a fieldname value column and a fieldid label. The reply's
 * data array holds one object per request, mapping each key value to the field's text in that
 * locale, plus the fieldid. Rows whose value is null are left out. Requests on one table in
 * different locales each read only their own rows.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GetInitDataApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.sql("create table t_demo_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100), fdesc varchar(100))",
                "create table t_code_l (fpkid varchar(36), fcode varchar(20), flocaleid varchar(10), fname varchar(100))",
                "insert into t_demo_l values ('a', 1001, 'en_US', 'Apple', 'Fruit'), ('b', 1002, 'en_US', 'Pear', null),"
                        + " ('c', 1001, 'zh_CN', 'PingGuo', 'ShuiGuo')",
                "insert into t_code_l values ('d', 'A01', 'en_US', 'Cash')");
    }

    private static ApiResult get(String... requests) {
        // Wraps the given request objects in a data array; fastjson accepts their single-quoted
        // strings.
        return new GetInitDataApiService().doCustomService(JSON.parseObject("{data:[" + String.join(",", requests) + "]}"));
    }

    private static String request(String table, String locale, String key, String field, String id) {
        return "{tablename:'" + table + "',srlannum:'" + locale + "',routekey:'basedata',pkname:'" + key
                + "',fieldname:'" + field + "',fieldid:'" + id + "'}";
    }

    /**
     * Indexes the reply by fieldid so that the assertions do not depend on the order of the array.
     */
    private static JSONObject byFieldId(ApiResult result) {
        JSONObject byId = new JSONObject();
        JSON.parseObject((String) result.getData()).getJSONArray("data")
                .forEach(o -> byId.put(((JSONObject) o).getString("fieldid"), o));
        return byId;
    }

    @Test
    void readsEachRequestsValuesWithItsFieldId() {
        JSONObject byId = byFieldId(get(request("t_demo_l", "en_US", "fid", "fname", "demo.name"),
                request("t_demo_l", "en_US", "fid", "fdesc", "demo.desc"), request("t_code_l", "en_US", "fcode", "fname", "code.name")));
        // The zh_CN row for 1001 is excluded, and the keys come back as strings even though fid is
        // bigint.
        assertEquals(Map.of("1001", "Apple", "1002", "Pear", "fieldid", "demo.name"), byId.get("demo.name"));
        // Key 1002 is missing because its fdesc is null.
        assertEquals(Map.of("1001", "Fruit", "fieldid", "demo.desc"), byId.get("demo.desc"));
        assertEquals(Map.of("A01", "Cash", "fieldid", "code.name"), byId.get("code.name"));
    }

    @Test
    void requestsOnOneTableInTwoLanguagesEachReadTheirOwn() {
        JSONObject byId = byFieldId(get(request("t_demo_l", "en_US", "fid", "fname", "en"), request("t_demo_l", "zh_CN", "fid", "fname", "zh")));
        assertEquals(Map.of("1001", "Apple", "1002", "Pear", "fieldid", "en"), byId.get("en"));
        // Only fid 1001 has a zh_CN row.
        assertEquals(Map.of("1001", "PingGuo", "fieldid", "zh"), byId.get("zh"));
    }

    @Test
    void rejectsBadNames() {
        // Each case breaks one name, in turn: an unknown table, a hyphenated locale, a key name
        // with a semicolon and a field name with a parenthesis.
        for (String[] bad : new String[][]{{"t_demo", "en_US", "fid", "fname"}, {"t_demo_l", "en-US", "fid", "fname"},
                {"t_demo_l", "en_US", "fid;", "fname"}, {"t_demo_l", "en_US", "fid", "fname)"}}) {
            assertTrue(get(request(bad[0], bad[1], bad[2], bad[3], "x")).getMessage().contains("Parameter exception"));
        }
    }
}
