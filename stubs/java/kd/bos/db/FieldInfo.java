// Stand-in for the platform class kd.bos.db.FieldInfo: the metadata of one column.
package kd.bos.db;

public class FieldInfo {
    private String fieldName;
    private String dataType;
    private int length;
    private boolean nullable;

    public FieldInfo(String fieldName, String dataType, int length, boolean nullable) {
        this.fieldName = fieldName;
        this.dataType = dataType;
        this.length = length;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDataType() {
        return dataType;
    }

    public int getLength() {
        return length;
    }

    public boolean isNullable() {
        return nullable;
    }
}
