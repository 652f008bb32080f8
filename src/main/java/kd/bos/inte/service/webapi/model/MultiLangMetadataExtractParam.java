/*
 * Request body for the extract endpoint, validated through @Valid in the controller and read by
 * the extract service, which copies all three values into every per-number task.
 */
package kd.bos.inte.service.webapi.model;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class MultiLangMetadataExtractParam implements Serializable {

    @ApiParam(value = "numbers", required = true)
    @NotEmpty
    private List<String> numbers;

    @ApiParam(value = "loadDetails", required = true)
    @NotNull
    private boolean loadDetails;

    /**
     * Defaults to true when the request leaves it out.
     */
    @ApiParam(value = "ignoreDirtyLocale")
    private boolean ignoreDirtyLocale = true;

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public boolean isLoadDetails() {
        return loadDetails;
    }

    public void setLoadDetails(boolean loadDetails) {
        this.loadDetails = loadDetails;
    }

    public boolean isIgnoreDirtyLocale() {
        return ignoreDirtyLocale;
    }

    public void setIgnoreDirtyLocale(boolean ignoreDirtyLocale) {
        this.ignoreDirtyLocale = ignoreDirtyLocale;
    }
}
