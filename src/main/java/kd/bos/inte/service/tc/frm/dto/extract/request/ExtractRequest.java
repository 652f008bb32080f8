// Extract request: the numbers of the forms whose multilingual metadata is extracted.
package kd.bos.inte.service.tc.frm.dto.extract.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtractRequest implements Serializable {
    private List<String> extractResourceEntities = new ArrayList<>();
    private boolean loadDetails;

    public List<String> getExtractResourceEntities() {
        return extractResourceEntities;
    }

    public void setExtractResourceEntities(List<String> extractResourceEntities) {
        this.extractResourceEntities = extractResourceEntities;
    }

    public boolean isLoadDetails() {
        return loadDetails;
    }

    public void setLoadDetails(boolean loadDetails) {
        this.loadDetails = loadDetails;
    }
}
