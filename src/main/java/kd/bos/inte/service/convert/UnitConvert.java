/*
 * Shows a number in a unit: divided by the unit's factor, rounded, as plain text.
 */
package kd.bos.inte.service.convert;

import java.math.BigDecimal;

import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;

public class UnitConvert {

    public static String unitConvert(String number, Unit unit, RoundingInfo roundingInfo) {
        BigDecimal value = new BigDecimal(number).divide(unit.getFactor());
        return value.setScale(roundingInfo.getScale(), roundingInfo.getRoundingMode()).toPlainString();
    }
}
