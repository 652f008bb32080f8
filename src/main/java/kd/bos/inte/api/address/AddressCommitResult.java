/*
 * The outcome of saving an address or an address format: success, the new id, and errors by field.
 */
package kd.bos.inte.api.address;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddressCommitResult implements Serializable {
    private Boolean success;
    private Long id;
    private Map<String, String> errorMsg = new HashMap<>();

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }
}
