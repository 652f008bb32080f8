// Stand-in for the platform class kd.bos.entity.format.FormatFactory: the formatter of a format type.
package kd.bos.entity.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatFactory {

    public static IFormat get(FormatTypes type) {
        return type == FormatTypes.Currency ? new CurrencyFormat()
                : fo -> decimal(fo.numberFormat, new String[]{"", ""}, split(fo.numberFormat.negativeFormat, "-,"));
    }

    /** A stored pattern "prefix,suffix" (or the fallback when it is empty) as [prefix, suffix]. */
    static String[] split(String pattern, String fallback) {
        String p = pattern == null || pattern.isEmpty() ? fallback : pattern;
        int comma = p.indexOf(',');
        return comma < 0 ? new String[]{p, ""} : new String[]{p.substring(0, comma), p.substring(comma + 1)};
    }

    /** A DecimalFormat with the settings' grouping and separators ("b" is a space) and the given [prefix, suffix] pairs. */
    static DecimalFormat decimal(FormatObject.NumberSettings s, String[] positive, String[] negative) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        if (s.numSeparator != null && !s.numSeparator.isEmpty()) {
            symbols.setGroupingSeparator("b".equals(s.numSeparator) ? ' ' : s.numSeparator.charAt(0));
        }
        if (s.decimalPoint != null && !s.decimalPoint.isEmpty()) {
            symbols.setDecimalSeparator(s.decimalPoint.charAt(0));
        }
        DecimalFormat format = new DecimalFormat("#,##0.##", symbols);
        String group = s.numGroupFormat == null ? "" : s.numGroupFormat;
        int sep = Math.max(group.lastIndexOf(','), group.lastIndexOf(' '));
        format.setGroupingUsed(sep >= 0);
        if (sep >= 0) {
            format.setGroupingSize(group.length() - sep - 1);
        }
        format.setPositivePrefix(positive[0]);
        format.setPositiveSuffix(positive[1]);
        format.setNegativePrefix(negative[0]);
        format.setNegativeSuffix(negative[1]);
        return format;
    }
}
