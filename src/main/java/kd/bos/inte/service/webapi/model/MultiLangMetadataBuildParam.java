/*
 * Request body for the build endpoint: the forms' numbers, the languages to build and the source language.
 */
package kd.bos.inte.service.webapi.model;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Under bean validation, both numbers and langs must be present and non-empty, while sourceLang
 * may be left out.
 */
@ApiModel
public class MultiLangMetadataBuildParam implements Serializable {

    /**
     * These are the form numbers to build; BuildRequest sets this list to an empty ArrayList and
     * reads it through its own getter.
     */
    @ApiParam(value = "numbers", required = true)
    @NotEmpty
    private List<String> numbers;

    @ApiParam(value = "langs", required = true)
    @NotEmpty
    private List<String> langs;

    @ApiParam(value = "sourceLang")
    private String sourceLang;

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public List<String> getLangs() {
        return langs;
    }

    public void setLangs(List<String> langs) {
        this.langs = langs;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public void setSourceLang(String sourceLang) {
        this.sourceLang = sourceLang;
    }
}
