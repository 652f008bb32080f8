/*
 * Checks the extra-field controller, which takes a comma-separated list of app ids and returns
 * those apps' entity designs plus a flat list of their fields. Entities come from
 * t_meta_entitydesign, and their names come from the zh_CN row of t_meta_entitydesign_l. Details
 * such as a date mask come from the matching t_meta_formdesign item, and each field is tagged with
 * its entity, its app and the app's cloud.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import host.TestSupport;
import org.junit.jupiter.api.Test;

class ExtraFieldControllerTest {

    @Test
    void entitiesAndFieldsOfTheAppsStandardDesigns() {
        TestSupport.reset(true);
        TestSupport.save("bos_devportal_bizapp", "id", 101L, "cloud", "c1");
        TestSupport.save("bos_devportal_bizapp", "id", 102L, "cloud", "c2");
        String insert = "insert into t_meta_entitydesign (fid, fnumber, fisv, fbizappid, fdata) values ";
        // ent1 has one field of each type that the expected output treats differently: a text
        // length, a multi-language gl flag, a decimal precision and scale, a date-time region, and
        // a time field.
        TestSupport.sql(insert + "('E1', 'ent1', 'kingdee', '101', '{\"items\":[{\"type\":\"TextField\",\"id\":\"f1\",\"key\":\"txt\","
                        + "\"fieldName\":\"ftxt\",\"maxLength\":80},{\"type\":\"MuliLangTextField\",\"id\":\"f2\",\"key\":\"ml\",\"gl\":true},"
                        + "{\"type\":\"DecimalField\",\"id\":\"f3\",\"key\":\"amt\",\"precision\":23,\"scale\":10},"
                        + "{\"type\":\"DateTimeField\",\"id\":\"f4\",\"key\":\"dt\",\"regionType\":\"2\"},{\"type\":\"TimeField\",\"id\":\"f5\",\"key\":\"tm\"}]}')",
                insert + "('E2', 'ent2', ' ', '102', '{}'), ('E3', 'ent3', 'acme', '101', '{}'), ('E4', 'ent4', ' ', '999', '{}')",
                "insert into t_meta_formdesign (fid, fnumber, fdata) values ('E1', 'ent1', '{\"items\":[{\"type\":\"FieldAp\",\"key\":\"dt\",\"mask\":\"yyyy-MM\"}]}')",
                "insert into t_meta_entitydesign_l (fid, flocaleid, fdata) values ('E1', 'zh_CN', '{\"ent1\":\"实体\",\"txt\":\"文本\"}')");
        // Only E1 and E2 come back. E2 passes with a blank fisv, E3 is dropped with fisv acme, and
        // E4 is dropped although its app 999 was requested, since 999 has no bos_devportal_bizapp
        // record.
        Map<String, Object> data = new ExtraFieldController().extraField("101,102,999").getData();

        // E2 has no name key because it has no t_meta_entitydesign_l row.
        assertEquals(JSON.parseArray("[{id:'E1',name:'实体',key:'ent1',appid:'101'},{id:'E2',key:'ent2',appid:'102'}]"),
                JSON.parse(JSON.toJSONString(data.get("entityMapList"))));
        // A field without a length, precision or scale reports 0 for each, as common shows.
        String common = "entity:'E1',app:'101',cloud:'c1',maxlength:0,precision:0,scale:0,";
        // Only f1 gets a fieldname, from the zh_CN translation. f4 takes mask yyyy-MM from the
        // form's FieldAp with key dt and gets an empty funcType, while f5 has no form item and
        // gets an empty mask.
        assertEquals(JSON.parseArray("[{id:'f1',fieldkey:'txt',fieldname:'文本',databasefieldname:'ftxt',fieldtype:'TextField',"
                + "entity:'E1',app:'101',cloud:'c1',maxlength:80,precision:0,scale:0},"
                + "{id:'f2',fieldkey:'ml',fieldtype:'MuliLangTextField'," + common + "isGl:true},"
                + "{id:'f3',fieldkey:'amt',fieldtype:'DecimalField',entity:'E1',app:'101',cloud:'c1',maxlength:0,precision:23,scale:10},"
                + "{id:'f4',fieldkey:'dt',fieldtype:'DateTimeField'," + common + "regionType:'2',funcType:'',mask:'yyyy-MM'},"
                + "{id:'f5',fieldkey:'tm',fieldtype:'TimeField'," + common + "mask:''}]"), JSON.parse(JSON.toJSONString(data.get("fieldInfoList"))));
    }
}
