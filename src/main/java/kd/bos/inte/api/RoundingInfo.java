/*
 * How a converted amount is rounded: the number of decimals and the rounding mode.
 */
package kd.bos.inte.api;

import java.io.Serializable;
import java.math.RoundingMode;

public class RoundingInfo implements Serializable {
    private int scale;
    private RoundingMode roundingMode = RoundingMode.HALF_UP;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }
}
