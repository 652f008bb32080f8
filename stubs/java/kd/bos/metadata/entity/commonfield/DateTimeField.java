// Stand-in for the platform class kd.bos.metadata.entity.commonfield.DateTimeField: a date-time field with its
// time-zone conversion type, region type and default-value design.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field<Object> {
    private String timeZoneTransType;
    private String regionType;
    private DefValueDesign defValueDesign;

    public String getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public String getRegionType() {
        return regionType;
    }

    public DefValueDesign getDefValueDesign() {
        return defValueDesign;
    }

    public static class DefValueDesign {
        private String funcType;

        public String getFuncType() {
            return funcType;
        }
    }
}
