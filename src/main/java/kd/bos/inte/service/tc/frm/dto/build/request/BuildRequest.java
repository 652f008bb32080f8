// Build request: the numbers of the forms whose per-language files are built, the languages and the source language.
package kd.bos.inte.service.tc.frm.dto.build.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuildRequest implements Serializable {
    private List<String> buildResourceEntities = new ArrayList<>();
    private List<String> langs;
    private String sourceLang;

    public List<String> getBuildResourceEntities() {
        return buildResourceEntities;
    }

    public void setBuildResourceEntities(List<String> buildResourceEntities) {
        this.buildResourceEntities = buildResourceEntities;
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
