/*
 * Tests the extract, apply and build endpoints of MultiLangMetadataController against form and
 * entity designs written straight into the database. Each test first calls forms(), which resets
 * the test state and stores the three designs through meta(). Each design gets a design row and
 * one text row per language. The extract and build helpers fill in the request parameters, call
 * the controller and pull the checked values out of the result with JSONPath.
 */
package kd.bos.inte.service.webapi.Controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import host.TestSupport;
import kd.bos.inte.service.webapi.model.MultiLangMetadataApplyParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataExtractParam;

public class MultiLangMetadataControllerTest {
    private final MultiLangMetadataController controller = new MultiLangMetadataController();

    /** A super user; forms bill (first party), rpt (third-party report), prn (print); texts "locale key". */
    public static void forms() {
        TestSupport.reset(true);
        // Only F2 (rpt) gets a non-blank ISV, "isvx". The build test expects that ISV to add the
        // en_US_J files for rpt.
        meta("F1", "bill", "BillFormModel", " ", "{'type':'BillFormAp','id':'a0','key':'ap','listMeta':{'items':["
                + "{'type':'BarItemAp','id':'l1','key':'lnew'},{'type':'ButtonAp','id':'l2','key':'lbtn'}]}},"
                + "{'type':'FieldAp','id':'a1','key':'f','labelDirection':'v'},{'type':'ButtonAp','id':'a2','key':'b'},"
                + "{'type':'LabelAp','id':'a3','key':'l'},{'type':'BarItemAp','id':'a4','key':'t'},"
                + "{'type':'AdvConBarItemAp','id':'a5','key':'adv'}",
                "{'type':'TextField','id':'e1','key':'f'},{'type':'CheckBoxField','id':'e2','key':'c','showStyle':1}");
        meta("F2", "rpt", "ReportFormModel", "isvx", "{'type':'FieldAp','id':'b1','key':'q'}", "{'type':'DecimalField','id':'b2','key':'q'}");
        // A null entity part makes meta write no entity rows for prn, only form rows.
        meta("F3", "prn", "PrintModel", " ", "{'type':'FieldAp','id':'c1','key':'p'}", null);
    }

    /**
     * For each of the form and entity parts, merges one design row into t_meta_<part>design and
     * inserts one text row per language into t_meta_<part>design_l. The design merge runs again
     * for the second language with the same values.
     */
    private static void meta(String id, String number, String model, String isv, String formItems, String entityItems) {
        for (String part : new String[]{"form", "entity"}) {
            String items = part.equals("form") ? formItems : entityItems;
            // Null items give an empty language array, so no rows are written and items.replace
            // below is never called on null.
            for (String lang : items == null ? new String[0] : new String[]{"zh_CN", "en_US"}) {
                JSONObject texts = new JSONObject().fluentPut(number, lang + " " + number);
                // The pattern also matches keys nested in listMeta, so lnew and lbtn get texts as
                // well. For en_US and bill the texts are {"bill":"en_US bill","ap":"en_US
                // ap","lnew":"en_US lnew",...}.
                for (Matcher m = Pattern.compile("'key':'(\\w+)'").matcher(items); m.find(); ) {
                    texts.put(m.group(1), lang + " " + m.group(1));
                }
                // Single quotes in the items become double quotes, which turns them into valid
                // JSON inside the SQL string literal.
                TestSupport.sql("merge into t_meta_" + part + "design values ('" + id + "','" + number + "','" + model + "','"
                        + isv + "','app',5,'{\"items\":[" + items.replace('\'', '"') + "]}')", "insert into t_meta_" + part
                        + "design_l values ('" + id + "','" + number + "','" + lang + "',5,'" + texts + "')");
            }
        }
    }

    /**
     * Returns one value per JSONPath, in the order the paths are given, each evaluated against the
     * extract data for the given numbers.
     */
    private List<Object> extract(List<String> numbers, String... paths) {
        MultiLangMetadataExtractParam param = new MultiLangMetadataExtractParam();
        param.setNumbers(numbers);
        Object results = controller.extractMultiLangFile(param).getData();
        return List.of(paths).stream().map(path -> JSONPath.eval(results, path)).toList();
    }

    /**
     * Always asks for en_US files built from zh_CN. Only the file names are compared, as a
     * TreeSet, so their order and any duplicates do not affect the assertions.
     */
    private Object build(String... numbers) {
        MultiLangMetadataBuildParam param = new MultiLangMetadataBuildParam();
        param.setNumbers(List.of(numbers));
        param.setLangs(List.of("en_US"));
        param.setSourceLang("zh_CN");
        // "$.result.fileName" is evaluated over the list of per-form results and yields a list,
        // hence the cast.
        return new TreeSet<Object>((List<?>) JSONPath.eval(controller.buildMultiLangFile(param).getData(), "$.result.fileName"));
    }

    @Test
    void extractGivesEachFormsTextsAndAFailedEntryForAnUnknownNumber() {
        forms();
        // Results follow the order of the numbers: "bill" at index 0 and the unknown "nosuch" at
        // index 1 with status false. "c" is read from the entity part and "f" from the form part.
        assertEquals(List.of("en_US f", "zh_CN c", false), extract(List.of("bill", "nosuch"),
                "$[0].result.texts.en_US.form.f", "$[0].result.texts.zh_CN.entity.c", "$[1].status"));
    }

    @Test
    void applyChangesTheTextsOfALanguageAndAFormWithoutTextsFails() {
        forms();
        MultiLangMetadataApplyParam param = new MultiLangMetadataApplyParam();
        param.setParams(List.of(Map.of("id", "bill", "texts", Map.of("en_US", Map.of("form", Map.of("f", "Title"),
                "entity", Map.of("c", "Flag")))), Map.of("id", "rpt")));
        // rpt is sent without texts, so its entry fails while bill's succeeds.
        assertEquals(List.of(true, false), JSONPath.eval(controller.applyMultiLangFile(param).getData(), "$.status"));
        // Only the keys that were sent change: b keeps the "en_US b" that meta wrote.
        assertEquals(List.of("Title", "en_US b", "Flag"), extract(List.of("bill"), "$[0].result.texts.en_US.form.f",
                "$[0].result.texts.en_US.form.b", "$[0].result.texts.en_US.entity.c"));
    }

    @Test
    void buildGivesTheRequestedLanguagesFilesAndTheRefFilesOfAThirdPartyForm() {
        forms();
        // Names follow number.language.part. The unknown number adds no files, and only rpt, with
        // ISV isvx, adds en_US_J files.
        assertEquals(new TreeSet<>(List.of("bill.en_US.entity", "bill.en_US.form", "rpt.en_US.entity", "rpt.en_US.form",
                "rpt.en_US_J.entity", "rpt.en_US_J.form")), build("bill", "rpt", "nosuch"));
        TestSupport.sql("update t_meta_formdesign set fisv = 'KDXK' where fnumber = 'rpt'"); // one of the product's own ISVs
        // Only the form design's ISV is changed, yet the _J files of both parts go away.
        assertEquals(new TreeSet<>(List.of("rpt.en_US.entity", "rpt.en_US.form")), build("rpt"));
    }
}
