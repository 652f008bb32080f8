/*
 * The internationalisation service's API, found by the platform through ServiceFactory.
 */
package kd.bos.inte.api;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.inte.api.enums.ChronoLocalDateType;

/**
 * Callers reach time zones, formats, languages, unit display, addresses and calendar conversion
 * through this one interface, by user, organisation or format id.
 */
public interface IInteService {
    DynamicObject getSysTimezone();

    /**
     * The store keeps two time zones per user in inte_usertimezone: timezone for PC and
     * mobiletimezone for mobile. InteCacheMrgNew reads either one, and falls back to the system
     * time zone when the user's row or value is missing.
     */
    DynamicObject getUserTimezone(Long userID, String clientType);

    DynamicObject getUserTimezone(Long userID);

    DynamicObject getOrgTimezone(Long orgID);

    DynamicObject getBizOrgTimezone(Long orgID);

    void saveUserTimezone(Long userID, DynamicObject timezone, String clientType);

    void saveUserTimezone(Long userID, DynamicObject timezone);

    DynamicObject getTimeZone(Long userID);

    Map<String, Object> getUserFormat(Long userID);

    Map<String, Object> getUserFormFormat(Long userID);

    void saveOrgTimezone(Long orgID, DynamicObject timezone);

    void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap);

    String getDateFormat(Long userId);

    DynamicObject getIntFormatcfg(Long userId);

    DynamicObject getDefaultProgramme();

    DynamicObject getUserDefaultProgramme(Long userId);

    Map<String, String> getTimeFormat(Long userId);

    Map<String, String> getNumberFormat(Long userId, int precision);

    Map<String, String> getCurrencyFormat(Long userId);

    Map<String, Object> getFormat(Long formatId);

    /**
     * InteCacheMrgNew.getEnabledLang(1) reads the rows flagged enabledlang. Type 2, the
     * multilingual list, reads those flagged enabledmultilang, so the two lists can differ.
     */
    List<EnabledLang> getEnabledLang();

    List<EnabledLang> getMultiLangEnabledLang();

    EnabledLang getUserLang(Long userID);

    EnabledLang getSysLang(Long userID);

    Map<String, Object> saveSysLang(Long userId, String langNumber);

    /**
     * convertUnit's factor is ten to the unit's power, so THOUSAND is 1000 and HUNDRED_MILLION is
     * 10^8. roundingInfo gives the decimals and the mode, which is HALF_UP unless set. For
     * example, UnitConvert.unitConvert turns "1234567" in THOUSAND with scale 2 into 1234.567 and
     * then into "1234.57".
     */
    String unitConvert(String bd, Unit convertUnit, RoundingInfo roundingInfo);

    String unitConvert(BigDecimal bd, Unit convertUnit, RoundingInfo roundingInfo);

    List<EnabledLang> getLocalLangForPrint(String type);

    AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo);

    AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo);

    Map<String, DynamicObject> getCountryConfiguration(Long countryId);

    Map<String, Object> getUserInfo(Long userID);

    Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum);

    List<EnabledLang> getRebuildMetaLang();

    Long getDefaultCountry();

    /**
     * sourceDate is a string in the sourceType calendar. The answer is the same day as a string in
     * targetType, one of GREGORIAN, HIJRI, BUDDHIST or JAPANESE.
     */
    String convertDate(ChronoLocalDateType sourceType, ChronoLocalDateType targetType, String sourceDate);

    String queryDirectionByLang(String lang);

    boolean isArabicCurrency(String currencySymbol);

    Long getLastestMultiLangPackageInstallTime();
}
