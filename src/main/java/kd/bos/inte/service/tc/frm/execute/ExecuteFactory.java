/*
 * The executor of each words-framework step: it hands the request, which is the parameter of the service that
 * does that work for forms' multilingual metadata, to that service.
 */
package kd.bos.inte.service.tc.frm.execute;

import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.webapi.model.MultiLangMetadataApplyParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataExtractParam;
import kd.bos.inte.service.webapi.service.MultiLangMetadataApplyService;
import kd.bos.inte.service.webapi.service.MultiLangMetadataBuildService;
import kd.bos.inte.service.webapi.service.MultiLangMetadataExtractService;

public class ExecuteFactory {

    public static Executor createExecutor(MatchStateEnum state) {
        switch (state) {
            case EXTRACT:
                return request -> MultiLangMetadataExtractService.extractMultiLangFile((MultiLangMetadataExtractParam) request);
            case BUILD:
                return request -> MultiLangMetadataBuildService.getMultiLangFile((MultiLangMetadataBuildParam) request);
            default:
                return request -> MultiLangMetadataApplyService.applyMultiLangFile((MultiLangMetadataApplyParam) request);
        }
    }
}
