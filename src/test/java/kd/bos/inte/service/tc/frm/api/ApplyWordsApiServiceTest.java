/*
 * Checks that applying words writes a language's form texts into t_meta_formdesign_l. For form
 * rpt, the fr_FR form texts become the fdata JSON of its fr_FR row.
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.TestSupport;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyRequest;
import kd.bos.inte.service.webapi.Controller.MultiLangMetadataControllerTest;

class ApplyWordsApiServiceTest {
    @Test
    void appliesTheTextsOfALanguage() {
        MultiLangMetadataControllerTest.forms();
        ApplyWordsApiService service = new ApplyWordsApiService();
        ApplyRequest request = new ApplyRequest();
        // Each resource entity is a map with the form id and its texts, keyed first by locale,
        // then by part (form), then by item key.
        request.setApplyResourceEntities(List.of(Map.of("id", "rpt", "texts", Map.of("fr_FR", Map.of("form", Map.of("q", "Qté"))))));
        service.applyWords(request);
        // Exactly one fr_FR row is expected, holding only the applied key q.
        assertEquals(List.of(Map.of("fdata", "{\"q\":\"Qté\"}")), TestSupport.query("select fdata from t_meta_formdesign_l where flocaleid = 'fr_FR'"));
    }
}
