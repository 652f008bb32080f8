// The executor of each words-framework step: it hands the request to the service that does that work for
// forms' multilingual metadata.
package kd.bos.inte.service.tc.frm.execute;

import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyRequest;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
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
                return request -> {
                    MultiLangMetadataExtractParam param = new MultiLangMetadataExtractParam();
                    param.setNumbers(((ExtractRequest) request).getExtractResourceEntities());
                    param.setLoadDetails(((ExtractRequest) request).isLoadDetails());
                    return MultiLangMetadataExtractService.extractMultiLangFile(param);
                };
            case BUILD:
                return request -> {
                    BuildRequest build = (BuildRequest) request;
                    MultiLangMetadataBuildParam param = new MultiLangMetadataBuildParam();
                    param.setNumbers(build.getBuildResourceEntities());
                    param.setLangs(build.getLangs());
                    param.setSourceLang(build.getSourceLang());
                    return MultiLangMetadataBuildService.getMultiLangFile(param);
                };
            default:
                return request -> {
                    MultiLangMetadataApplyParam param = new MultiLangMetadataApplyParam();
                    param.setParams(((ApplyRequest) request).getApplyResourceEntities());
                    return MultiLangMetadataApplyService.applyMultiLangFile(param);
                };
        }
    }
}
