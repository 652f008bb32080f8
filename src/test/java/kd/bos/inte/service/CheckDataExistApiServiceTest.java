/*
 * Tests the exist check, which looks up each key in data by its priKey column in tableName for the
 * desLanNumber locale. It adds exist:'' to each key that has a row and returns the other keys as
 * sent. An unknown table gives code 2, and a priKey holding SQL text is refused with a
 * parameter-exception message.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CheckDataExistApiServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.sql("create table t_demo_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100))",
                "insert into t_demo_l values ('a', 1001, 'en_US', 'Apple'), ('b', 1002, 'zh_CN', 'Li')");
    }

    private static ApiResult check(String json) {
        return new CheckDataExistApiService().doCustomService(JSON.parseObject(json));
    }

    @Test
    void marksOnlyKeysWithARowInTheLocale() {
        // Key 1002 has a row only in zh_CN, and key 1009 has no row at all, so neither is marked.
        ApiResult result = check("{desLanNumber:'en_US',tableName:'t_demo_l',data:{'1001':{priKey:'fid'},'1002':{priKey:'fid'},'1009':{priKey:'fid'}}}");
        assertEquals(JSON.parseObject("{'1001':{priKey:'fid',exist:''},'1002':{priKey:'fid'},'1009':{priKey:'fid'}}"),
                JSON.parseObject((String) result.getData()));
    }

    @Test
    void rejectsBadTableAndKeyNames() {
        ApiResult table = check("{desLanNumber:'en_US',tableName:'t_demo',data:{'1001':{priKey:'fid'}}}");
        assertEquals("2", table.getErrorCode());
        ApiResult key = check("{desLanNumber:'en_US',tableName:'t_demo_l',data:{'1001':{priKey:'fid or 1=1'}}}");
        assertEquals("java.lang.Exception: Parameter exception,please check priKey parameter\u3002", key.getMessage());
    }
}
