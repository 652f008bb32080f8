/*
 * Tests the init-data column check, which takes routekey, tablename, fieldname and pkname. On
 * success, data maps multiTable to the column info of the field in the given _l table, and
 * mainTable to the key column in the table named without _l. Names are matched whatever their case
 * and come back in lower case.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import host.TestSupport;
import kd.bos.db.FieldInfo;
import kd.bos.entity.api.ApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CheckInitDataExistApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.sql("create table t_demo (fid bigint primary key, fnumber varchar(30))",
                "create table t_demo_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(100))");
    }

    private static ApiResult check(String table, String field, String key) {
        return new CheckInitDataExistApiService().doCustomService(
                Map.of("routekey", "basedata", "tablename", table, "fieldname", field, "pkname", key));
    }

    @Test
    void returnsColumnInfoOfFieldAndOfKeyInMainTable() {
        // The names are passed in upper case, yet the column info comes back in lower case.
        Map<?, ?> data = (Map<?, ?>) check("T_DEMO_L", "FNAME", "FID").getData();
        FieldInfo field = (FieldInfo) data.get("multiTable");
        FieldInfo key = (FieldInfo) data.get("mainTable");
        assertEquals("fname 100", field.getFieldName() + " " + field.getLength());
        assertEquals("fid bigint false", key.getFieldName() + " " + key.getDataType() + " " + key.isNullable());
    }

    @Test
    void codesFollowTheCheckOrder() {
        // Each case also fails every later check, so the first failing check decides the code.
        assertEquals("2", check("t_none", "fx", "fy").getErrorCode());
        // t_none_l ends in _l, but no such table exists.
        assertEquals("3", check("t_none_l", "fx", "fy").getErrorCode());
        assertEquals("4", check("t_demo_l", "fx", "fy").getErrorCode());
        // fy is a column of neither table.
        assertEquals("5", check("t_demo_l", "fname", "fy").getErrorCode());
        // flocaleid exists in t_demo_l but not in t_demo, so this case reaches only the main-table
        // key check.
        assertEquals("6", check("t_demo_l", "fname", "flocaleid").getErrorCode());
    }
}
