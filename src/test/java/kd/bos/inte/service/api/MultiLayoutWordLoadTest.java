/*
 * Checks the multi-language layout word service, which returns, for each requested form, the words
 * of its layout items followed by its entity's check-box fields. Each word carries names per
 * language and a direction, and each form carries a model type. load() passes the numbers
 * uncompressed with isEncrypt false and reads the data as it comes back. The first call passes
 * gzip-compressed numbers and gets compressed data back.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import host.TestSupport;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.inte.service.webapi.Controller.MultiLangMetadataControllerTest;

class MultiLayoutWordLoadTest {
    private static ApiResult load(Object numbers) {
        return new MultiLayoutWordLoad().doCustomService(Map.of("number", numbers, "isEncrypt", false));
    }

    @Test
    void givesTheWordsOfTheLayoutItemsAndTheEntitysCheckBoxes() throws Exception {
        MultiLangMetadataControllerTest.forms();
        String numbers = GzipUtils.compress(JSON.toJSONString(List.of("bill", "prn")), "utf-8");
        Object forms = JSON.parse(GzipUtils.uncompress((String) new MultiLayoutWordLoad().doCustomService(Map.of("number", numbers)).getData(), "utf-8"));
        // The layout items come first, in order, and the entity's CheckBoxField comes last, as the
        // matching type list shows.
        assertEquals(List.of("lnew", "f", "b", "l", "t", "adv", "c"), JSONPath.eval(forms, "$[0].words.key"));
        assertEquals(List.of("BarItemAp", "FieldAp", "ButtonAp", "LabelAp", "BarItemAp", "AdvConBarItemAp", "CheckBoxField"),
                JSONPath.eval(forms, "$[0].words.type"));
        // Word 6, the check box, is identified by the entity path e2.Name. Form prn has model type
        // PrintModel and an empty word list.
        assertEquals(List.of("en_US f", "v", "e2.Name", "PrintModel", List.of()), List.of("$[0].words[1].name.en_US",
                "$[0].words[1].direction", "$[0].words[6].id", "$[1].modelType", "$[1].words").stream().map(p -> JSONPath.eval(forms, p)).toList());
        // rpt's first word has direction h, while bill's second word has v.
        assertEquals("h", JSONPath.eval(load(List.of("rpt")).getData(), "$[0].words[0].direction")); // report default
    }

    @Test
    void elevenFormsAnUnknownFormOrAPlainUserAreRefused() {
        MultiLangMetadataControllerTest.forms();
        // Eleven numbers are refused with the parameter message even though rpt loads on its own.
        // An unknown form fails with the general failure message.
        assertEquals(List.of("单据标识参数异常，请检查。", "调用多语言布局词条接口失败。"),
                List.of(load(Collections.nCopies(11, "rpt")).getMessage(), load(List.of("nosuch")).getMessage()));
        // A bos_user with issuperuser false is refused.
        TestSupport.save("bos_user", "id", 1L, "issuperuser", false);
        assertEquals(false, load(List.of("rpt")).getSuccess());
    }
}
