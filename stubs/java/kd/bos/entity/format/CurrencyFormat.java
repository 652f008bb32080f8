// Stand-in for the platform class kd.bos.entity.format.CurrencyFormat: the currency formatter, with the [prefix, suffix] of positive and negative amounts.
package kd.bos.entity.format;

import java.text.Format;

public class CurrencyFormat implements IFormat {

    @Override
    public Format getFormat(FormatObject fo) {
        return FormatFactory.decimal(fo.currencyFormat, getSymbolPositive(fo.currencyFormat), getSymbolNegtive(fo.currencyFormat));
    }

    public String[] getSymbolPositive(FormatObject.CurrencySettings settings) {
        return FormatFactory.split(settings.currPosFormat, "¥,");
    }

    public String[] getSymbolNegtive(FormatObject.CurrencySettings settings) {
        return FormatFactory.split(settings.negativeFormat, "¥-,");
    }
}
