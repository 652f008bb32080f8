/*
 * Carries one language's install outcome as posted to the install callback: the language, a
 * status, an optional message and an install time. It has a full constructor, and also a
 * no-argument constructor whose fields are filled one by one through the setters.
 */
package kd.bos.inte.service.install.model;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel()
public class InstallResult implements Serializable {
    /**
     * lang and status are the only required fields and are marked NotBlank; message and
     * installTime may be left null.
     */
    @ApiParam(value = "lang", required = true, example = "en_US")
    @NotBlank
    private String lang;

    /**
     * The example value matches the code of InstallStatusEnum.SUCCESS.
     */
    @ApiParam(value = "status", required = true, example = "success")
    @NotBlank
    private String status;

    @ApiParam(value = "message", example = "success message")
    private String message;

    @ApiParam(value = "installTime", example = "2025-11-11 11:11:11")
    private java.util.Date installTime;


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public java.util.Date getInstallTime() {
        return installTime;
    }

    public void setInstallTime(java.util.Date installTime) {
        this.installTime = installTime;
    }

    public InstallResult(String lang,
                         String status,
                         String message,
                         java.util.Date installTime){
        this.lang = lang;
        this.status = status;
        this.message = message;
        this.installTime = installTime;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public InstallResult() {
    }
}
