/*
 * Extract request: the numbers of the forms whose multilingual metadata is extracted, as the metadata extract takes them.
 */
package kd.bos.inte.service.tc.frm.dto.extract.request;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.webapi.model.MultiLangMetadataExtractParam;

public class ExtractRequest extends MultiLangMetadataExtractParam {
    public ExtractRequest() {
        setNumbers(new ArrayList<>());
    }

    public List<String> getExtractResourceEntities() {
        return getNumbers();
    }

    public void setExtractResourceEntities(List<String> extractResourceEntities) {
        setNumbers(extractResourceEntities);
    }
}
