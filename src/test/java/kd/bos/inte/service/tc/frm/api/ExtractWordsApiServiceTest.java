/*
 * Checks that extracting words for form rpt returns its texts nested by locale, part and item key,
 * and that a null or empty request gets an error code instead.
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONPath;

import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
import kd.bos.inte.service.webapi.Controller.MultiLangMetadataControllerTest;

class ExtractWordsApiServiceTest {
    @Test
    void extractsTheFormsTextsAndRefusesAnEmptyRequest() {
        MultiLangMetadataControllerTest.forms();
        ExtractWordsApiService service = new ExtractWordsApiService();
        ExtractRequest request = new ExtractRequest();
        request.setExtractResourceEntities(List.of("rpt"));
        // The en_US text of the form's item q comes from the shared fixture.
        assertEquals("en_US q", JSONPath.eval(service.extractWords(request).getData(), "$[0].result.texts.en_US.form.q"));
        request.setExtractResourceEntities(List.of());
        // A null request gets error code 1001 and an empty entity list gets 1002, so the two cases
        // can be told apart.
        assertEquals(List.of("1001", "1002"), List.of(service.extractWords(null).getErrorCode(), service.extractWords(request).getErrorCode()));
    }
}
