/*
 * The work for one table: the pending version to apply and the last applied version before it.
 */
package kd.bos.inte.service.tc.batchsql.model;

/**
 * Holds one table's work under a product code and locale. curVer and lastVer each carry the
 * version, status and routing of one set of batch-script records.
 */
public class BatchSqlDTO {
    private String productCode;
    private String tableName;
    private String localeId;
    /**
     * The pending version to apply.
     */
    private VersionDTO curVer;
    /**
     * The last version applied before curVer.
     */
    private VersionDTO lastVer;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public VersionDTO getCurVer() {
        return curVer;
    }

    public void setCurVer(VersionDTO curVer) {
        this.curVer = curVer;
    }

    public VersionDTO getLastVer() {
        return lastVer;
    }

    public void setLastVer(VersionDTO lastVer) {
        this.lastVer = lastVer;
    }
}
