// Stand-in for the platform class kd.bos.metadata.entity.commonfield.TextField: a text field.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<String> {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }
}
