// Apply request: the forms' multilingual metadata to apply, one map per form as the metadata update takes it.
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyRequest implements Serializable {
    private List<Map<String, Object>> applyResourceEntities = new ArrayList<>();

    public List<Map<String, Object>> getApplyResourceEntities() {
        return applyResourceEntities;
    }

    public void setApplyResourceEntities(List<Map<String, Object>> applyResourceEntities) {
        this.applyResourceEntities = applyResourceEntities;
    }
}
