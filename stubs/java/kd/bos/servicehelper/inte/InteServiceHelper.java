// Stand-in for the platform class kd.bos.servicehelper.inte.InteServiceHelper: language helpers; enabled languages come from the registered IInteService.
package kd.bos.servicehelper.inte;

import java.awt.ComponentOrientation;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        return ServiceFactory.getService(IInteService.class).getEnabledLang();
    }

    /** Each language number (e.g. ar_001) to the layout direction of its locale's script, "rtl" or "ltr". */
    public static Map<String, String> batchQueryDirectionByLang(Set<String> langs) {
        Map<String, String> directions = new HashMap<>();
        for (String lang : langs) {
            Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
            directions.put(lang, ComponentOrientation.getOrientation(locale).isLeftToRight() ? "ltr" : "rtl");
        }
        return directions;
    }

    /** True if the currency symbol is written in Arabic script (e.g. the dirham's). */
    public static boolean isArabicCurrency(String currencySymbol) {
        return currencySymbol != null
                && currencySymbol.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.ARABIC);
    }
}
