/*
 * One batch-script record: its id, the target row's key value and the translations (column -> text).
 */
package kd.bos.inte.service.tc.batchsql.model;

import java.util.Map;

public class BatchSqlEntity {
    private Long id;
    private String dataId;
    private Map<String, Object> data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
