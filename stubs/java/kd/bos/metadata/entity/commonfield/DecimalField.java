// Stand-in for the platform class kd.bos.metadata.entity.commonfield.DecimalField: a decimal number field.
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

public class DecimalField extends Field<BigDecimal> {
    private int precision;
    private int scale;

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }
}
