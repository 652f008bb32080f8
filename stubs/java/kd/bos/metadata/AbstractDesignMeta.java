// Stand-in for the platform class kd.bos.metadata.AbstractDesignMeta: the stored form of a design (the
// design JSON) or of one locale's texts (JSON by item key, plus the ref resource by "itemId.Name").
package kd.bos.metadata;

public abstract class AbstractDesignMeta {
    private String id;
    private String number;
    private String modelType;
    private String localeId;
    private String data;
    private String refJsonRes;
    private long version;

    public AbstractDesignMeta init(AbstractMetadata meta, String modelType, String localeId, String data, String refJsonRes) {
        this.id = meta.getId();
        this.number = meta.getKey();
        this.modelType = modelType;
        this.localeId = localeId;
        this.data = data;
        this.refJsonRes = refJsonRes;
        this.version = meta.getVersion();
        return this;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getModelType() {
        return modelType;
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getData() {
        return data;
    }

    public String getRefJsonRes() {
        return refJsonRes;
    }

    public void setRefJsonRes(String refJsonRes) {
        this.refJsonRes = refJsonRes;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
