// Stand-in for the platform class kd.bos.metadata.dao.MetadataSerializer: binds a form model type to the
// metadata class that its design is read into.
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;

public class MetadataSerializer {
    private final String modelType;

    public MetadataSerializer(String modelType) {
        this.modelType = modelType;
    }

    public Class<? extends AbstractMetadata> getBinder() {
        return "PrintModel".equals(modelType) ? PrintMetadata.class : FormMetadata.class;
    }
}
