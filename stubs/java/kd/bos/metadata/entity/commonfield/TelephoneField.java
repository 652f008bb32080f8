// Stand-in for the platform class kd.bos.metadata.entity.commonfield.TelephoneField: a telephone number field.
package kd.bos.metadata.entity.commonfield;

public class TelephoneField extends Field<String> {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }
}
