/*
 * The state of a batch-script record: not applied yet ("0") or applied to its target table ("1").
 */
package kd.bos.inte.service.tc.batchsql.enums;

public enum TCBatchSqlStatusEnum {
    UN_APPLY("0"), APPLY("1");

    private final String status;

    TCBatchSqlStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
