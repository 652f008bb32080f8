/*
 * Checks that building words for form bill in zh_CN yields one file per part, named
 * number.locale.part, with the form file before the entity file.
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONPath;

import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
import kd.bos.inte.service.webapi.Controller.MultiLangMetadataControllerTest;

class BuildWordsApiServiceTest {
    @Test
    void buildsTheFormsFilesOfTheLanguages() {
        MultiLangMetadataControllerTest.forms();
        BuildWordsApiService service = new BuildWordsApiService();
        BuildRequest request = new BuildRequest();
        request.setBuildResourceEntities(List.of("bill"));
        request.setLangs(List.of("zh_CN"));
        // The JSONPath collects fileName from each entry of the data's result, in order.
        assertEquals(List.of("bill.zh_CN.form", "bill.zh_CN.entity"), JSONPath.eval(service.buildWords(request).getData(), "$.result.fileName"));
    }
}
