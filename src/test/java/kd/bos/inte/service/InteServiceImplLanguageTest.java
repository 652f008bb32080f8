/*
 * Checks InteServiceImpl's language lists, system and user languages, unit conversion, country
 * settings, calendar conversion and text direction. setUp saves enabled-language rows (zh_CN
 * enabled, en_US multi-language only) and three language rows with LR disabled. It then gives each
 * test its own account in the request context.
 */
package kd.bos.inte.service;

import static host.TestSupport.save;
import static kd.bos.inte.api.enums.ChronoLocalDateType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.TestSupport;
import kd.bos.context.RequestContext;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Languages, units, countries, calendars and layout direction. */
class InteServiceImplLanguageTest {
    private final InteServiceImpl service = new InteServiceImpl();

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        save("inte_enabledlanguage", "number", "zh_CN", "enabledlang", true, "enabledmultilang", true);
        save("inte_enabledlanguage", "number", "en_US", "enabledlang", false, "enabledmultilang", true);
        save("inte_language", "id", 10L, "number", "zh_CN", "enable", "1");
        save("inte_language", "id", 11L, "number", "fr_FR", "enable", "1");
        save("inte_language", "id", 13L, "number", "LR", "enable", "0");
        // the build caches are kept per account: a new account reads the tables again
        RequestContext.set(new RequestContext(1L, "account-" + System.nanoTime(), "web"));
    }

    private static List<String> numbers(List<EnabledLang> langs) {
        return langs.stream().map(EnabledLang::getNumber).collect(Collectors.toList());
    }

    @Test
    void listsTheLanguages() {
        TestSupport.sql("insert into t_int_language(fid, fnumber, fname) values (10, 'zh_CN', 'Chinese'), (11, 'fr_FR', 'French')",
                "insert into t_int_language_build(fid, fcreatedate) values (10, '2024-01-01 00:00:00'), (11, '2024-03-07 10:00:00'), (11, null)");
        // Only zh_CN has enabledlang true, while both enabled-language rows have enabledmultilang
        // true.
        assertEquals(List.of("zh_CN"), numbers(service.getEnabledLang()));
        assertEquals(List.of("zh_CN", "en_US"), numbers(service.getMultiLangEnabledLang()));
        assertEquals(List.of("zh_CN", "en_US"), numbers(service.getLocalLangForPrint("1")));
        // Once LR is enabled, argument 1 adds it after the multi-language list and argument 2
        // returns LR alone.
        save("inte_language", "id", 13L, "number", "LR", "enable", "1");
        assertEquals(List.of("zh_CN", "en_US", "LR"), numbers(service.getLocalLangForPrint("1")));
        assertEquals(List.of("LR"), numbers(service.getLocalLangForPrint("2")));
        // zh_CN and fr_FR are the two languages with rows in both t_int_language and
        // t_int_language_build.
        assertEquals(List.of("zh_CN", "fr_FR"), numbers(service.getRebuildMetaLang()));
        assertEquals(Timestamp.valueOf("2024-03-07 10:00:00").getTime(), service.getLastestMultiLangPackageInstallTime());
        RequestContext.set(new RequestContext(1L, "account-" + System.nanoTime(), "web"));
        TestSupport.sql("delete from t_int_language_build");
        // With no build rows left, the install time is 0.
        assertEquals(0L, service.getLastestMultiLangPackageInstallTime());
    }

    @Test
    void savesTheSystemLanguageAndKeepsTheUserLanguage() {
        save("bos_user", "id", 2L);
        save("inte_userlang", "user", 2L, "lang", 11L);
        // User 2 has a user language but no system language yet.
        assertNull(service.getSysLang(2L));
        // The refusals name bos_user for the unknown user 9 and inte_language for xx_XX.
        assertTrue(service.saveSysLang(9L, "zh_CN").get("errMsg").toString().contains("bos_user"));
        assertTrue(service.saveSysLang(2L, "xx_XX").get("errMsg").toString().contains("inte_language"));
        assertEquals(Map.of("isSuccess", true), service.saveSysLang(2L, "zh_CN"));
        assertEquals("zh_CN", service.getSysLang(2L).getNumber());
        // Saving the system language leaves the user language as it was, fr_FR from id 11.
        assertEquals("fr_FR", service.getUserLang(2L).getNumber());
        assertEquals(Map.of("isSuccess", true), service.saveSysLang(1L, "fr_FR"));
        assertEquals("fr_FR", service.getSysLang(1L).getNumber());
        // User 1 has no user-language row and reads zh_CN.
        assertEquals("zh_CN", service.getUserLang(1L).getNumber());
    }

    @Test
    void convertsUnits() {
        RoundingInfo rounding = new RoundingInfo();
        rounding.setScale(2);
        rounding.setRoundingMode(RoundingMode.HALF_UP);
        // 1234567 divided by 1000 is 1234.567, and HALF_UP at scale 2 gives 1234.57.
        assertEquals("1234.57", service.unitConvert("1234567", Unit.THOUSAND, rounding));
        // 1E+3 divided by 1000 is 1, padded to two places as 1.00.
        assertEquals("1.00", service.unitConvert(new BigDecimal("1E+3"), Unit.THOUSAND, rounding));
    }

    @Test
    void readsCountrySettingsAndTheDefaultCountry() {
        save("bd_country", "id", 1000001L, "number", "CN", "name", "China", "areacode", "+86", "enable", "1");
        save("bd_country", "id", 1000002L, "number", "TH", "enable", "0");
        save("inte_countryconfig", "country", 1000002L, "name", "regionalformat", "config", save("inte_programme", "id", 7L));
        assertEquals(7L, service.getCountryConfiguration(1000002L).get("regionalformat").getPkValue());
        // Without the parameter the default is 1000001, and getUserInfo reports it with its id as
        // a string.
        assertEquals(1000001L, service.getDefaultCountry());
        assertEquals(Map.of("id", "1000001", "number", "CN", "name", "China", "areaCode", "+86"),
                service.getUserInfo(1L).get("defaultCountry"));
        // Set to the disabled country 1000002, the parameter decides getDefaultCountry, while
        // getUserInfo gives an empty map. The finally block clears it so later tests don't see it.
        SystemParamServiceHelper.setPublicParameter("defaultcountry", Map.of("id", 1000002L));
        try {
            assertEquals(1000002L, service.getDefaultCountry());
            assertEquals(Map.of(), service.getUserInfo(1L).get("defaultCountry"));
        } finally {
            SystemParamServiceHelper.setPublicParameter("defaultcountry", null);
        }
    }

    @Test
    void convertsDatesBetweenCalendars() {
        // The Buddhist year is the Gregorian year plus 543. The Japanese form names the era and
        // accepts an unpadded month and day.
        assertEquals("2567-03-07", service.convertDate(GREGORIAN, BUDDHIST, "2024-03-07"));
        assertEquals("Reiwa 6-03-07", service.convertDate(GREGORIAN, JAPANESE, "2024-3-7"));
        assertEquals("1445-08-26", service.convertDate(GREGORIAN, HIJRI, "2024-03-07"));
        assertEquals("2024-03-07", service.convertDate(BUDDHIST, GREGORIAN, "2567-03-07"));
        assertEquals("2024-03-07", service.convertDate(JAPANESE, GREGORIAN, "Reiwa 6-03-07"));
        assertEquals("2024-03-07", service.convertDate(HIJRI, GREGORIAN, "1445-08-26"));
        // Wrong shapes throw IllegalArgumentException: slashes, a missing day, a non-numeric year
        // or an era name the conversion does not accept.
        Map.of(GREGORIAN, "2024/03/07", HIJRI, "1445-08", BUDDHIST, "x-03-07", JAPANESE, "Edo 6-03-07").forEach((type, date) ->
                assertThrows(IllegalArgumentException.class, () -> service.convertDate(type, GREGORIAN, date)));
        // A well-shaped date with month 13 throws DateTimeException instead.
        assertThrows(DateTimeException.class, () -> service.convertDate(GREGORIAN, HIJRI, "2024-13-01"));
    }

    @Test
    void givesTheLayoutDirectionAndArabicCurrencies() {
        assertEquals("rtl", service.queryDirectionByLang("ar_SA"));
        // A blank language gives ltr.
        assertEquals("ltr", service.queryDirectionByLang(" "));
        assertTrue(service.isArabicCurrency("د.إ"));
    }
}
