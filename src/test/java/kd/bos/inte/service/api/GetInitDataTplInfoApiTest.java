/*
 * Checks that the init-data template API joins the inte_initdata_conf records of the requested app
 * numbers to inte_initdata_record by table name. The result is gzip-compressed JSON grouped by app
 * under a single productType. Comma-separated fieldname and masterids_tag values come back split
 * into arrays.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import host.TestSupport;
import kd.bos.inte.service.utils.GzipUtils;
import org.junit.jupiter.api.Test;

class GetInitDataTplInfoApiTest {

    @Test
    void listsEachRequestedAppsTablesFromRecordAndConf() throws Exception {
        TestSupport.reset(true);
        TestSupport.save("inte_initdata_record", "id", 11L, "tablename", "t_demo_l", "masterids_tag", "1001,1002");
        // t_code_l belongs to app fi, which is not requested, so neither its conf nor its record
        // appears.
        TestSupport.save("inte_initdata_record", "id", 12L, "tablename", "t_code_l", "masterids_tag", "A01");
        TestSupport.save("inte_initdata_conf", "id", 21L, "producttype", "demo", "appnumber", "bd", "tablename", "t_demo_l",
                "pkname", "fid", "fieldname", "fname,fdesc", "routekey", "basedata");
        TestSupport.save("inte_initdata_conf", "id", 22L, "producttype", "demo", "appnumber", "fi", "tablename", "t_code_l",
                "pkname", "fcode", "fieldname", "fname", "routekey", "basedata");
        // App hr's table t_none_l has no record, yet hr is still listed, with an empty table list.
        TestSupport.save("inte_initdata_conf", "id", 23L, "producttype", "demo", "appnumber", "hr", "tablename", "t_none_l",
                "pkname", "fid", "fieldname", "fname", "routekey", "basedata");
        // App mk shares t_demo_l with bd, and each of the two apps lists its own entry for that
        // table.
        TestSupport.save("inte_initdata_conf", "id", 24L, "producttype", "demo", "appnumber", "mk", "tablename", "t_demo_l",
                "pkname", "fid", "fieldname", "fname,fdesc", "routekey", "basedata");
        String data = (String) new GetInitDataTplInfoApi().GetInitDataTplInfo("bd,hr,mk").getData();
        String demo = "{tableName:'t_demo_l',routeKey:'basedata',pkName:'fid',fieldName:['fname','fdesc'],masterIds:['1001','1002']}";
        // Parsing with DisableSpecialKeyDetect stops keys such as $ref or @type from being treated
        // as fastjson references or types.
        assertEquals(JSON.parseObject("{productType:'demo',apps:[{app:'bd',tables:[" + demo + "]},{app:'hr',tables:[]},"
                        + "{app:'mk',tables:[" + demo + "]}]}"),
                JSON.parseObject(GzipUtils.uncompress(data, "utf-8"), Feature.DisableSpecialKeyDetect));
    }
}
