// Stand-in for the platform class kd.bos.entity.format.FormatObject: a user's display formats bound from JSON (the number and currency settings).
package kd.bos.entity.format;

public class FormatObject {
    public NumberSettings numberFormat;
    public CurrencySettings currencyFormat;

    public CurrencySettings getCurrencyFormat() {
        return currencyFormat;
    }

    /** numGroupFormat e.g. "###,###,###"; negativeFormat "prefix,suffix", e.g. "-,". */
    public static class NumberSettings {
        public String numGroupFormat;
        public String numSeparator;
        public String decimalPoint;
        public String negativeFormat;
    }

    /** currPosFormat "prefix,suffix", e.g. "¥,"; negativeFormat e.g. "¥-,". */
    public static class CurrencySettings extends NumberSettings {
        public String currPosFormat;
    }
}
