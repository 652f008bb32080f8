// Stand-in for the platform class kd.bos.metadata.entity.commonfield.DateRangeField: a date-range field.
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends Field<Object> {
    private String regionType;

    public String getRegionType() {
        return regionType;
    }
}
