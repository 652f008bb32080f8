/*
 * Build request: the numbers of the forms whose per-language files are built, the languages and the source
 * language, as the metadata build takes them.
 */
package kd.bos.inte.service.tc.frm.dto.build.request;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildParam;

public class BuildRequest extends MultiLangMetadataBuildParam {
    public BuildRequest() {
        setNumbers(new ArrayList<>());
    }

    public List<String> getBuildResourceEntities() {
        return getNumbers();
    }

    public void setBuildResourceEntities(List<String> buildResourceEntities) {
        setNumbers(buildResourceEntities);
    }
}
