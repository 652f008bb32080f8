/*
 * Apply request: the forms' multilingual metadata to apply, one map per form as the metadata update takes it.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.inte.service.webapi.model.MultiLangMetadataApplyParam;

public class ApplyRequest extends MultiLangMetadataApplyParam {
    public ApplyRequest() {
        setParams(new ArrayList<>());
    }

    public List<Map<String, Object>> getApplyResourceEntities() {
        return getParams();
    }

    public void setApplyResourceEntities(List<Map<String, Object>> applyResourceEntities) {
        setParams(applyResourceEntities);
    }
}
