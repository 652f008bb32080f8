/*
 * Request body for the apply endpoint: one map per form, handed to the metadata update as is.
 */
package kd.bos.inte.service.webapi.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class MultiLangMetadataApplyParam implements Serializable {

    @ApiParam(value = "params", required = true)
    @NotEmpty
    private List<Map<String, Object>> params;

    public List<Map<String, Object>> getParams() {
        return params;
    }

    public void setParams(List<Map<String, Object>> params) {
        this.params = params;
    }
}
