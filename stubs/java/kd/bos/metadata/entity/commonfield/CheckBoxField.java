// Stand-in for the platform class kd.bos.metadata.entity.commonfield.CheckBoxField: a check-box field and
// its display style.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<Boolean> {
    private int showStyle;

    public int getShowStyle() {
        return showStyle;
    }
}
