/*
 * One version of a table's batch-script records: table, version, status and where the table lives.
 */
package kd.bos.inte.service.tc.batchsql.model;

/**
 * BatchSqlRepository.versions fills one of these per distinct row of seven t_int_tc_batchsql
 * columns. The same table and version therefore appears twice if, for example, its records differ
 * in fstatus.
 */
public class VersionDTO {
    private String tableName;
    private String version;
    /**
     * The fstatus text: "0" matches TCBatchSqlStatusEnum.UN_APPLY and "1" matches APPLY.
     */
    private String status;
    private String app;
    private String cloud;
    /**
     * BatchSqlRepository passes this to DBRoute.of to reach the target table's database. Together
     * with product, app, table, locale, version and cloud it also makes up the seven-value UNIQUE
     * filter on the record table.
     */
    private String routeKey;
    /**
     * The fdatakey column as stored.
     */
    private String dataKey;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
