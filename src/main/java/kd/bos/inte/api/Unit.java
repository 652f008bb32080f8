/*
 * A display unit for amounts: the number is divided by the unit's factor.
 */
package kd.bos.inte.api;

import java.math.BigDecimal;

public enum Unit {
    THOUSAND(3), TEN_THOUSAND(4), MILLION(6), HUNDRED_MILLION(8);

    private final BigDecimal factor;

    Unit(int power) {
        this.factor = BigDecimal.ONE.scaleByPowerOfTen(power);
    }

    public BigDecimal getFactor() {
        return factor;
    }
}
