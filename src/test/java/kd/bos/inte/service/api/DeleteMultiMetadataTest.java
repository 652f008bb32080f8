/*
 * Checks the service that deletes one language's rows of form and entity designs, given a
 * gzip-compressed JSON array of form numbers and a locale. rows() counts the rows per locale
 * across t_meta_formdesign_l and t_meta_entitydesign_l, and forms() supplies the fixture. A
 * successful call returns a null message, and each refusal or failure returns its own message and
 * leaves the counts unchanged.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.TestSupport;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.inte.service.webapi.Controller.MultiLangMetadataControllerTest;

class DeleteMultiMetadataTest {
    private static String delete(List<String> numbers, String lang) throws Exception {
        // The number list is compressed as UTF-8 JSON. A HashMap holds the parameters because lang
        // may be null, which Map.of would reject.
        Map<String, Object> params = new HashMap<>(Map.of("number", GzipUtils.compress(JSON.toJSONString(numbers), "utf-8")));
        params.put("lang", lang);
        return new DeleteMultiMetadata().doCustomService(params).getMessage();
    }

    private static List<Map<String, Object>> rows() {
        return TestSupport.query("select flocaleid, count(*) n from (select flocaleid from t_meta_formdesign_l union all"
                + " select flocaleid from t_meta_entitydesign_l) group by flocaleid order by 1");
    }

    @Test
    void deletesOneLanguageOfTheFormsAndEntitiesButNeverChinese() throws Exception {
        MultiLangMetadataControllerTest.forms();
        // Deleting en_US for bill and rpt leaves one en_US row and all five zh_CN rows.
        assertEquals(null, delete(List.of("bill", "rpt"), "en_US"));
        List<Map<String, Object>> left = List.of(Map.of("flocaleid", "en_US", "n", 1L), Map.of("flocaleid", "zh_CN", "n", 5L));
        assertEquals(left, rows());
        // A zh_CN locale, a null lang and an empty number list are each refused with their own
        // message, and the unchanged counts afterwards show nothing was deleted.
        assertEquals(List.of("不能删除zh_CN数据。", "lang参数异常。", "number参数异常。"),
                List.of(delete(List.of("prn"), "zh_CN"), delete(List.of("prn"), null), delete(List.of(), "en_US")));
        assertEquals(left, rows());
    }

    @Test
    void aFailedDeleteIsRolledBackAndReported() throws Exception {
        MultiLangMetadataControllerTest.forms();
        List<Map<String, Object>> before = rows();
        // Renaming the entity table makes the entity-table delete fail. The unchanged counts
        // afterwards show that form rows deleted in the same call are rolled back too.
        TestSupport.sql("alter table t_meta_entitydesign_l rename to t_meta_entitydesign_x");
        assertEquals("删除元数据失败。", delete(List.of("bill", "rpt"), "en_US"));
        TestSupport.sql("alter table t_meta_entitydesign_x rename to t_meta_entitydesign_l");
        assertEquals(before, rows());
    }
}
