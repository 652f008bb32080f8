// Stand-in for the platform class kd.bos.metadata.entity.commonfield.TimeField: a time-of-day field.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<Object> {
}
