/*
 * An enabled language: id, number (e.g. zh_CN), name, language code and whether it is the default.
 */
package kd.bos.inte.api;

import java.io.Serializable;

/**
 * Filled by InteCacheMrgNew.getEnabledLang from one inte_enabledlanguage row each. The id is the
 * row's primary key turned into a string, and langCode comes from the abbrcode column.
 */
public class EnabledLang implements Serializable {
    private String id;
    private String number;
    private String name;
    private String langCode;
    /**
     * Starts as Boolean.FALSE, so a language built without setIsDefault counts as not default. The
     * setter can still store null, and getIsDefault then returns null.
     */
    public Boolean isDefault = Boolean.FALSE;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
