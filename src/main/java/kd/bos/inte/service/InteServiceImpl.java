/*
 * Implements the internationalisation service: it resolves and saves time zones for users,
 * organisations and business organisations, builds date, time, number and currency display formats
 * for a user, manages user and system languages, stores address records and address-format
 * configurations, and converts dates between calendars. Format lookups share one chain: the user's
 * own format row is used first, then the programme it points to, and finally the user's country
 * programme or the system default programme. Time zone changes are written to storage and then
 * pushed into two caches. Language build data and install times are cached per account in static
 * maps, which a configuration listener empties when the portal update flag turns false. Address
 * configuration is written as one header object plus three batched inserts inside a single
 * transaction.
 */
package kd.bos.inte.service;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.format.CurrencyFormat;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.inte.api.address.AddressFieldEnum;
import kd.bos.inte.api.address.AddressFieldLengthEnum;
import kd.bos.inte.api.enums.ChronoLocalDateType;
import kd.bos.inte.service.cache.InteCache;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.inte.service.chrono.ChronoLocalDateServiceEnum;
import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.inte.service.convert.UnitConvert;
import kd.bos.inte.service.utils.CountryConfigUtils;
import kd.bos.inte.service.utils.FormatUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ThreadLocals;

import org.apache.commons.collections4.MapUtils;

public class InteServiceImpl
        implements IInteService {
    private static Log logger = LogFactory.getLog(InteServiceImpl.class);
    public static final String ENTITY_ID_SYS_TIMEZONE = "inte_systimezone";
    public static final String ENTITY_ID_USER_TIMEZONE = "inte_usertimezone";

    public static final String ENTITY_ID_ORG_TIMEZONE = "inte_orgtimezone";

    public static final String ENTITY_ID_BIZ_ORG_TIMEZONE = "inte_bizorgtimezone";

    public static final String ENTITY_ID_INTE_PROGRAMME = "inte_programme";

    public static final String ENTITY_ID_INTE_FORMATCFG = "inte_formatcfg";

    private static final String ENTITY_ID_INTE_USERLANG = "inte_userlang";

    private static final String LANGTYPE_USERLANG = "lang";

    private static final String LANGTYPE_SYSLANG = "syslang";

    public static final Long ROOT_ORG_ID = Long.valueOf(100000L);

    public static final String ORG_FUNCTION_ORG = "15";
    public static final String TIMEZONE = "timezone";

    public static final String TIME_FORMAT = "timeFormat";

    public static final String DATE_FORMAT = "dateFormat";

    public static final String NUMBER_FORMAT = "numberFormat";

    public static final String CURRENCY_FORMAT = "currencyFormat";

    public static final String LOCALE = "locale";

    public static final String NEGATIVE_FORMAT = "negativeFormat";

    public static final String NUM_SEPARATOR = "numSeparator";

    public static final String CURR_POS_FORMAT = "currPosFormat";

    public static final String DEMO_CURRENCY = "demoCurrency";
    public static final String NUMBER = "number";
    public static final String ISCUSTOM = "iscustom";

    public static final String BOS_MSERVICE_INT = "bos-mservice-int";

    public static final String AM_PM = "AM_PM";

    public static final String ZERO_SHOW = "zeroShow";

    public static final String DECIMAL_POINT = "decimalPoint";

    private static final String LONGITUDE = "longitude";

    private static final String LATITUDE = "latitude";

    private static final String STREET1 = "street1";

    private static final String STREET2 = "street2";

    private static final String HOUSENUM = "housenum";

    private static final String HOUSENUM2 = "housenum2";

    private static final String BUILDING = "building";

    private static final String FLOOR = "floor";

    private static final String ROOMNUM = "roomnum";

    private static final String POBOX = "pobox";

    private static final String ADDRESS1 = "address1";

    private static final String ADDRESS2 = "address2";

    private static final String ADDRESS3 = "address3";

    private static final String ADDRESS4 = "address4";

    private static final String ADDRESS5 = "address5";

    private static final String POSTCODE1 = "postcode1";

    private static final String POSTCODE2 = "postcode2";

    private static final String POSTCODE3 = "postcode3";

    private static final String POSTCODEEXT = "postcodeext";

    private static final String DETAIL = "detail";

    private static final String PREFIX = "prefix";

    private static final String SUFFIX = "suffix";

    private static final String DEFINE_TAG = "defineTag";

    /**
     * Names of the address fields that saveAddressInfo copies one to one from the caller's map
     * into the new address object; a key missing from the map sets that field to null.
     */
    private static final List<String> fields = new ArrayList(15);

    /**
     * Maximum character lengths for address parts, keyed by field name; checkAddressConfigInfo
     * reads the defineTag, prefix and suffix limits when it validates a configuration.
     */
    private static final Map<String, Long> fieldLength = new HashMap(16);

    private static final String CALENDAR_FORMAT = "calendarFormat";

    private static final String FIRST_DAY_OF_WEEK = "firstDayOfWeek";

    private static final Boolean TRUE = Boolean.valueOf(true);

    private static final Boolean FALSE = Boolean.valueOf(false);
    private static final String IS_UPDATING = "sys.portal.isUpdating";

    /**
     * Per-account cache of languages found in the language build table, filled lazily by
     * getRebuildMetaLang and emptied by the update-flag listener.
     */
    private static final ConcurrentHashMap<String, List<EnabledLang>> buildLangMap = new ConcurrentHashMap(16);

    /**
     * Reset to null by the update-flag listener together with the two per-account maps.
     */
    private static volatile Long LASTEST_MULTILANG_DATE = null;
    /**
     * Per-account cache of the newest language build time in milliseconds; an entry is computed
     * once and then reused until the listener clears the map.
     */
    private static ConcurrentHashMap<String, Long> LANG_BUILDTIMEMAP = new ConcurrentHashMap(16);
    /**
     * Last read value of the portal update system property, refreshed whenever the configuration
     * listener fires.
     */
    private static String UPDATE_FLAG;

    private static final String LANGUAGE_ENTITY = "inte_language";

    static {
        fields.add("street1");
        fields.add("street2");
        fields.add("housenum");
        fields.add("housenum2");
        fields.add("building");
        fields.add("floor");
        fields.add("roomnum");
        fields.add("postcode1");
        fields.add("postcode2");
        fields.add("postcode3");
        fields.add("postcodeext");
        fields.add("pobox");
        fields.add("address1");
        fields.add("address2");
        fields.add("address3");
        fields.add("address4");
        fields.add("address5");
        fields.add("detail");
        fields.add("latitude");
        fields.add("longitude");

        fieldLength.put("address1", Long.valueOf(255L));
        fieldLength.put("address2", Long.valueOf(255L));
        fieldLength.put("address3", Long.valueOf(255L));
        fieldLength.put("address4", Long.valueOf(255L));
        fieldLength.put("address5", Long.valueOf(255L));
        fieldLength.put("pobox", Long.valueOf(30L));

        fieldLength.put("street1", Long.valueOf(50L));
        fieldLength.put("street2", Long.valueOf(50L));
        fieldLength.put("housenum", Long.valueOf(50L));
        fieldLength.put("housenum2", Long.valueOf(50L));
        fieldLength.put("building", Long.valueOf(30L));
        fieldLength.put("roomnum", Long.valueOf(30L));
        fieldLength.put("floor", Long.valueOf(10L));
        fieldLength.put("postcode1", Long.valueOf(10L));
        fieldLength.put("postcode2", Long.valueOf(10L));
        fieldLength.put("postcode3", Long.valueOf(10L));
        fieldLength.put("postcodeext", Long.valueOf(10L));

        fieldLength.put("prefix", Long.valueOf(30L));
        fieldLength.put("suffix", Long.valueOf(30L));
        fieldLength.put("detail", Long.valueOf(500L));

        fieldLength.put("defineTag", Long.valueOf(50L));
        fieldLength.put("latitude", Long.valueOf(50L));
        fieldLength.put("longitude", Long.valueOf(50L));


        // Reads the flag once at class load, then re-reads it on every change; when it becomes
        // "false" (any case) all three language caches are emptied so the next calls query the
        // database again.
        UPDATE_FLAG = System.getProperty(IS_UPDATING);
        ConfigurationUtil.observeChange(IS_UPDATING, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                UPDATE_FLAG = System.getProperty(IS_UPDATING);
                if(UPDATE_FLAG.equalsIgnoreCase("false")){
                    //执行清理全部国际化缓存
                    buildLangMap.clear();
                    LANG_BUILDTIMEMAP.clear();
                    LASTEST_MULTILANG_DATE = null;
                }

            }
        });


    }

    // 使用ThreadLocal存储用户格式信息
    private static ThreadLocal<Map<String, Object>> USER_FORMAT_LOCAL = ThreadLocals.<Map<String, Object>>create();

    /***
     *@Description:获取系统时区
     **/
    public DynamicObject getSysTimezone() {
        //从缓存中获取系统时区
        return new InteCacheMrgNew().getSystemTimezone();
    }

    /***
     *@Description:获取用户时区
     **/
    public DynamicObject getUserTimezone(Long userID, String clientType) {

        // Any client type other than exactly "mobile", including null, is treated as the PC
        // client.
        if ("mobile".equals(clientType)) {
            return new InteCacheMrgNew().getMobUserTimeZone(userID);
        } else {
            return new InteCacheMrgNew().getPCUserTimeZone(userID);
        }


    }

    /***
     *@Description:获取用户时区
     **/
    public DynamicObject getUserTimezone(Long userID) {

        // Picks the client type from the current request, so the same user can get a different
        // zone on a mobile request than on a web request.
        String clientType = RequestContext.get().getClient();
        if ("mobile".equals(clientType)) {
            return getUserTimezone(userID, "mobile");
        } else {
            return this.getUserTimezone(userID, "web");
        }
    }

    /***
     *@Description:获取组织时区
     **/
    public DynamicObject getOrgTimezone(Long orgID) {
        return new InteCacheMrgNew().getOrgTimezone(orgID);
    }

    public DynamicObject getBizOrgTimezone(Long orgID) {
        return new InteCacheMrgNew().getBizOrgTimezone(orgID);
    }

    /***
     *@Description:保存用户时区
     **/
    public void saveUserTimezone(Long userID, DynamicObject timezone, String clientType) {

        // The time zone entity holds one row per user with separate PC and mobile columns; only
        // the column matching the client type is written, so the other value is kept.
        QFilter userFilter = new QFilter("user", "=", userID);
        QFilter[] filters = {userFilter};
        DynamicObject[] userTimezone = BusinessDataServiceHelper.load("inte_usertimezone",
                "timezone,mobiletimezone", filters);

        // With no existing row a new one is created for the user; otherwise the first loaded row
        // is updated in place.
        if (userTimezone == null || userTimezone.length == 0) {
            DynamicObject dynamicObject = new DynamicObject(EntityMetadataCache.getDataEntityType("inte_usertimezone"));
            dynamicObject.set("user", userID);
            if (StringUtils.equals(clientType, "mobile")) {
                dynamicObject.set("mobiletimezone", timezone);
            } else {
                dynamicObject.set("timezone", timezone);
            }
            BusinessDataServiceHelper.save(dynamicObject.getDataEntityType(), new Object[]{dynamicObject});
        } else {
            DynamicObject timezoneObj = userTimezone[0];
            // 如果是手机则设置手机时区，如果是pc则设置pc时区
            if (StringUtils.equals(clientType, "mobile")) {
                timezoneObj.set("mobiletimezone", timezone);
            } else {
                timezoneObj.set("timezone", timezone);
            }
            BusinessDataServiceHelper.save(timezoneObj.getDataEntityType(), new Object[]{timezoneObj});
        }


        // ***** 更新缓存 ****

        InteCache.updateUserTimezoneCache(userID, timezone);
        new InteCacheMrgNew().setUserTimezone(userID, (Long) timezone.getPkValue(), clientType);

    }

    /***
     *@Description:保存用户时区
     **/
    public void saveUserTimezone(Long userID, DynamicObject timezone) {
        // Delegates with the request's client type, so a web call updates the PC column and a
        // mobile call the mobile column.
        String clientType = RequestContext.get().getClient();
        this.saveUserTimezone(userID, timezone, clientType);
    }

    /**
     * Reads the user's time zone row straight from storage, bypassing the caches used by
     * getUserTimezone; returns null when the user has no row.
     */
    public DynamicObject getTimeZone(Long userID) {
        String selectFields = "id, user, timezone, mobiletimezone";
        QFilter userIdFilter = new QFilter("user", "=", userID);
        QFilter[] filters = {userIdFilter};
        return BusinessDataServiceHelper.loadSingle("inte_usertimezone", selectFields, filters);
    }


    /**
     * Builds the user's full format map once per thread: date pattern, calendar settings, time
     * format with AM and PM signs, number and currency formats and the locale number, each taken
     * from the getters below.
     */
    public Map<String, Object> getUserFormat(Long userID) {

        // When a map was already stored for this thread it is returned immediately, so the userID
        // argument is not consulted on that path.
        Map<String, Object> cachedFormat = USER_FORMAT_LOCAL.get();

        if (cachedFormat != null) {

            return cachedFormat;
        }

        Map<String, Object> userFormat = new HashMap();
        String dateFormat = getDateFormat(userID);
        Map<String, Object> calendarFormat = getCalendarFormat(userID);
        Map<String, String> timeFormat = getTimeFormat(userID);
        // Precision 0 is passed here and in getUserFormFormat; the shown getNumberFormat body does
        // not read it.
        Map<String, String> numberFormat = getNumberFormat(userID, 0);
        Map<String, String> currencyFormat = getCurrencyFormat(userID);

        userFormat.put("timeFormat", timeFormat);
        userFormat.put("dateFormat", dateFormat);
        userFormat.put("numberFormat", numberFormat);
        userFormat.put("currencyFormat", currencyFormat);
        userFormat.put("locale", getLocaleStr(userID));
        userFormat.put("calendarFormat", calendarFormat);

        USER_FORMAT_LOCAL.set(userFormat);

        return userFormat;

    }

    //获取前端表单使用的格式信息
    public Map<String, Object> getUserFormFormat(Long userID) {
        Map<String, Object> userFormat = new HashMap();
        Map<String, Object> calendarFormat = getCalendarFormat(userID);
        String dateFormat = getDateFormat(userID);
        Map<String, String> timeFormat = getTimeFormat(userID);
        Map<String, String> numberFormat = getNumberFormat(userID, 0);
        Map<String, String> currencyFormat = getCurrencyFormat(userID);

        userFormat.put("calendarFormat", calendarFormat);
        userFormat.put("timeFormat", timeFormat);
        userFormat.put("dateFormat", dateFormat);
        userFormat.put("numberFormat", numberFormat);
        userFormat.put("currencyFormat", currencyFormat);

        // The map is serialised to JSON and read back as a FormatObject so the platform
        // formatters, which take a FormatObject, can derive the actual prefixes and suffixes from
        // the same settings.
        String fmt = SerializationUtils.toJsonString(userFormat);
        FormatObject fo = SerializationUtils.fromJsonString(fmt, FormatObject.class);
        if (!numberFormat.isEmpty()) {
            IFormat nif = FormatFactory.get(FormatTypes.Number);
            DecimalFormat format = (DecimalFormat) nif.getFormat(fo);
            // The raw negative pattern is swapped for the prefix and suffix the DecimalFormat
            // produced, e.g. a "-" prefix and an empty suffix for a leading minus.
            numberFormat.remove("negativeFormat");
            numberFormat.put("negSuffix", format.getNegativeSuffix());
            numberFormat.put("negPrefix", format.getNegativePrefix());
            String numSep = numberFormat.get("numSeparator");

            // A stored separator of "b" is sent to the client as a single space; any other value
            // passes through unchanged.
            numberFormat.put("numSeparator", "b".equals(numSep) ? " " : numSep);
        }
        if (!currencyFormat.isEmpty()) {
            IFormat cif = FormatFactory.get(FormatTypes.Currency);

            CurrencyFormat cf = (CurrencyFormat) cif;

            // Each returned array holds the prefix at index 0 and the suffix at index 1, which are
            // copied into the map in place of the removed raw patterns.
            String[] positive = cf.getSymbolPositive(fo.getCurrencyFormat());
            String[] negative = cf.getSymbolNegtive(fo.getCurrencyFormat());

            currencyFormat.remove("currPosFormat");
            currencyFormat.remove("negativeFormat");
            currencyFormat.remove("demoCurrency");
            currencyFormat.put("posPrefix", positive[0]);
            currencyFormat.put("posSuffix", positive[1]);
            currencyFormat.put("negPrefix", negative[0]);
            currencyFormat.put("negSuffix", negative[1]);


            // The currency separator is taken from the number format map, which at this point
            // already has "b" mapped to a space when the number format was not empty.
            String numSep = numberFormat.get("numSeparator");

            currencyFormat.put("numSeparator", "b".equals(numSep) ? " " : numSep);
        }
        userFormat.put("numberFormat", numberFormat);
        userFormat.put("currencyFormat", currencyFormat);

        userFormat.put("locale", getLocaleStr(userID));

        return userFormat;
    }

    /**
     * Only the first day of the week is returned; it is "1" unless the user's format row has a
     * non-empty value.
     */
    private Map<String, Object> getCalendarFormat(Long userID) {

        HashMap<String, Object> calendarFormat = new HashMap();

        DynamicObject initSetting = getIntFormatcfg(userID);

        String firstDayOfWeek = "1";

        if (initSetting != null) {

            String userDayOfWeek = initSetting.getString("firstdayofweek");

            if (!StringUtils.isEmpty(userDayOfWeek)) {

                firstDayOfWeek = userDayOfWeek;
            }
        }

        calendarFormat.put(FIRST_DAY_OF_WEEK, firstDayOfWeek);

        return calendarFormat;
    }


    /**
     * Returns the user's locale number: the plan number of the user's format row when one exists,
     * otherwise the number of the country or system default programme from
     * getUserDefaultProgramme.
     */
    private String getLocaleStr(Long userId) {

        final String INTEFORMATCFG = "inte_formatcfg";

        // 按用户过滤
        QFilter filter = new QFilter("user", "=", userId);

        // 根据条件查询
        DynamicObject[] userFormatSettings = BusinessDataServiceHelper.loadFromCache(INTEFORMATCFG, "plan.number", new QFilter[]{filter}).values().toArray(new DynamicObject[0]);

        logger.info("userId is " + userId + " , userFormatSettings is " + SerializationUtils.toJsonString(userFormatSettings));

        // 如果存在用户个性化设置, 则返回
        if (null != userFormatSettings && userFormatSettings.length > 0) {

            return (String) userFormatSettings[0].get("plan.number");
        }

        // 没有用户设置, 则获取用户的默认方案
        DynamicObject programme = getUserDefaultProgramme(userId);

        return (String) programme.get("number");


    }


    /**
     * Wraps a single organisation in a map so the batch method handles it; a null orgID does
     * nothing, while a null timezone requests clearing the organisation's zone.
     */
    public void saveOrgTimezone(Long orgID, DynamicObject timezone) {

        if (orgID != null) {

            //按组织ID组装map后保存
            Map<Long, DynamicObject> orgTimeZoneMap = new HashMap<>(1);
            orgTimeZoneMap.put(orgID, timezone);
            saveOrgTimezone(orgTimeZoneMap);
        }

    }

    /**
     * Saves only organisations whose zone actually changes: it compares the stored zone id with
     * the new one, treating a missing zone as 0, and updates both caches for each changed entry
     * before one batch save at the end.
     */
    public void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap) {

        if (orgTimeZoneMap == null || orgTimeZoneMap.isEmpty()) {

            return;
        }

        // Existing rows are loaded in one query for all organisation ids, keyed by organisation
        // id.
        Map<Long, DynamicObject> orgTimezoneObjMap = getOrgTimezoneObjMap(orgTimeZoneMap);

        List<DynamicObject> orgTimeZoneList = new ArrayList(orgTimeZoneMap.size());

        InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
        for (Map.Entry<Long, DynamicObject> entry : orgTimeZoneMap.entrySet()) {

            Long orgId = entry.getKey();

            DynamicObject newOrgTimeZoneObj = entry.getValue();
            DynamicObject orgTimeZoneObj = orgTimezoneObjMap.get(orgId);
            long oldTimeZoneId = 0L;

            if (orgTimeZoneObj == null) {

                // No stored row and no new zone means there is nothing to clear, so the
                // organisation is skipped without creating a row.
                if (newOrgTimeZoneObj == null) {
                    continue;
                }

                orgTimeZoneObj = BusinessDataServiceHelper.newDynamicObject("inte_orgtimezone");
                orgTimeZoneObj.set("org", entry.getKey());
            } else {
                DynamicObject timeZoneObj = orgTimeZoneObj.getDynamicObject("timezone");
                if (timeZoneObj != null) {
                    oldTimeZoneId = timeZoneObj.getLong("id");
                }

            }

            long newTimeZoneId = 0L;
            if (newOrgTimeZoneObj != null) {
                newTimeZoneId = newOrgTimeZoneObj.getLong("id");
            }

            // Example: stored zone id 8 and new zone id 8 skips the entry; stored 8 and new null
            // gives 8 != 0, so the row's zone is set to null and the cache gets id 0.
            if (oldTimeZoneId != newTimeZoneId) {

                orgTimeZoneObj.set("timezone", newOrgTimeZoneObj);
                orgTimeZoneList.add(orgTimeZoneObj);

                // ***** 更新缓存 ****
                InteCache.updateOrgTimezoneCache(orgId, newOrgTimeZoneObj);
                inteCacheMrgNew.setOrgTimezone(orgId, newTimeZoneId);


            }

        }


        // The batch save runs only when at least one organisation changed, so a map of unchanged
        // zones performs no write.
        if (!orgTimeZoneList.isEmpty()) {

            SaveServiceHelper.save(orgTimeZoneList.toArray(new DynamicObject[0]));
        }


    }

    /**
     * Loads existing organisation zone rows with one "in" query over the map's keys and indexes
     * them by the id of their org reference; rows with a null org are dropped.
     */
    private Map<Long, DynamicObject> getOrgTimezoneObjMap(Map<Long, DynamicObject> orgTimeZoneMap) {

        Map<Long, DynamicObject> orgTimeZoneObjMap = new HashMap(orgTimeZoneMap.size());

        QFilter orgFilter = new QFilter("org", "in", orgTimeZoneMap.keySet());

        QFilter[] filters = {orgFilter};

        DynamicObject[] orgZoneObjArr = BusinessDataServiceHelper.load("inte_orgtimezone", "org,timezone", filters);

        if ((orgZoneObjArr == null) || (orgZoneObjArr.length == 0)) {

            return orgTimeZoneObjMap;
        }

        for (DynamicObject obj : orgZoneObjArr) {

            DynamicObject orgObj = obj.getDynamicObject("org");

            if (orgObj != null) {

                orgTimeZoneObjMap.put(orgObj.getLong("id"), obj);
            }
        }

        return orgTimeZoneObjMap;
    }

    /**
     * Resolves the user's date pattern from the custom value, then the plan of the user's format
     * row, then the default programme, and returns an empty string when none of them yields a
     * value.
     */
    public String getDateFormat(Long userId) {
        String dateFormat = "";
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            boolean isCustom = intesetting.getBoolean("iscustom");
            if (isCustom) {
                dateFormat = intesetting.getString("dateformat");
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {

                    dateFormat = FormatUtils.getDefaultInfoFromPlan(planId, "DATE");
                }
            }
        } else {
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                dateFormat = FormatUtils.getDefaultInfoFromPlan(defaultInteset, "DATE");
            }
        }
        // Every lowercase 'm' becomes 'M', so a stored "yyyy-mm-dd" is returned as "yyyy-MM-dd";
        // the result is always a month pattern, never minutes.
        if (dateFormat.contains("m")) {
            dateFormat = dateFormat.replace('m', 'M');
        }
        return dateFormat;
    }


    /**
     * Returns the user's format row with custom values and their plan's values side by side, or
     * null when the user has none; callers choose between the two sets using the iscustom flag.
     */
    public DynamicObject getIntFormatcfg(Long userId) {

        String selectProperties = "id,iscustom,plan.timeformat,firstdayofweek,timeformat,pmsign,amsign,plan.pmsign ,plan.amsign,plan.dateformat,dateformat, plan.id,decimalpoint,plan.decimalpoint ,negativeformat,plan.negativeformat,numseparator,plan.numseparator,numgroupformat ,plan.numgroupformat,ZeroShow,plan.zeroShow,currnegformat,plan.currnegformat,CurrPosFormat,plan.CurrPosFormat,CnyShowPrefix,plan.CnyShowPrefix,democurrency,plan.democurrency";

        QFilter userFilter = new QFilter("user", "=", userId);

        QFilter[] filters = {userFilter};

        // Goes through loadFromCache rather than a plain load so repeated format lookups for the
        // same user are served from the entity cache.
        Map<Object, DynamicObject> inteFormatcfgCollection = loadFromCache("inte_formatcfg", selectProperties, filters);

        if ((inteFormatcfgCollection == null) || (inteFormatcfgCollection.size() == 0)) {

            return null;
        }

        // The first non-null value the map yields is returned; a user is expected to have one
        // format row.
        for (DynamicObject intesetting : inteFormatcfgCollection.values()) {
            if (intesetting != null) {

                return intesetting;
            }
        }
        return null;
    }

    /**
     * Loads entities matching the filters through the data entity cache: primary keys for the
     * filter are looked up in the cache first, and only on a miss are the ids queried from the
     * database and stored under the same filters for later calls.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {

        // The cache manager is built for a sub-type holding only the selected properties, so
        // cached entries carry just those fields.
        DynamicObjectType type = getSubEntityType(entityName, selectProperties);

        List<Object> idList = new ArrayList();

        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);

        // A null result means the filter has not been cached yet; a cached empty key array is
        // reused and skips the query.
        Object[] pks = cacheManager.getCachePks(filters);

        if (pks == null) {

            DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", entityName, "id", filters, null, -1, WithEntityEntryDistinctable.get());

            // The try/catch/finally closes the data set on every path; if closing fails after an
            // earlier error, the close error is attached as suppressed so the first error is what
            // propagates.
            Throwable e = null;
            try {

                ds.forEach(row -> {

                    idList.add(row.get(0));

                });

            } catch (Throwable e1) {

                e = e1;

                throw e1;

            } finally {

                if (ds != null) {

                    if (e != null) {

                        try {

                            ds.close();

                        } catch (Throwable e1) {

                            e.addSuppressed(e1);

                        }

                    } else {

                        ds.close();

                    }

                }

            }

            pks = idList.toArray();

            // The key list is cached even when it is empty, so a later call with the same filters
            // reads no rows from the database.
            cacheManager.putCachePks(filters, pks);

        }

        return BusinessDataReader.loadFromCache(pks, type, false);

    }

    /**
     * Splits the comma-separated property list and trims each name, so " plan.id" and "plan.id"
     * become the same entry; duplicates collapse in the set.
     */
    private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {

        String[] properties = selectProperties.split(",");

        Set<String> select = new HashSet(properties.length);

        for (int i = 0; i < properties.length; ++i) {

            String prop = properties[i];

            select.add(prop.trim());

        }

        return EntityMetadataCache.getSubDataEntityType(entityName, select);

    }

    /**
     * Returns the programme flagged as default, and when none exists creates one with built-in
     * Chinese locale settings, saves it and returns it, logging an error on that path.
     */
    public DynamicObject getDefaultProgramme() {


        QFilter[] filters = (new QFilter("isdefault", "=", TRUE)).toArray();


        DynamicObject defaultInteset = BusinessDataServiceHelper.loadSingleFromCache("inte_programme", filters);

        if (defaultInteset == null) {

            defaultInteset = BusinessDataServiceHelper.newDynamicObject("inte_programme");

            // The AM and PM signs and the name are loaded through the resource manager, so they
            // follow the request language.
            defaultInteset.set("PMSIGN", ResManager.loadKDString("下午", "InteServiceImpl_0", "bos-mservice-int", new Object[0]));

            defaultInteset.set("ZEROSHOW", "1");

            defaultInteset.set("NEGATIVEFORMAT", "-,");

            defaultInteset.set("AMSIGN", ResManager.loadKDString("上午", "InteServiceImpl_1", "bos-mservice-int", new Object[0]));

            defaultInteset.set("DATEFORMAT", "yyyy-M-d");

            defaultInteset.set("CURRSIGN", "¥");

            defaultInteset.set("NUMBER", "zh-CN");

            defaultInteset.set("CURRPOSFORMAT", "¥,");

            defaultInteset.set("DECIMALPOINT", ".");

            defaultInteset.set("NUMGROUPFORMAT", "123,456,789");

            defaultInteset.set("NUMSEPARATOR", ",");

            defaultInteset.set("CURRNEGFORMAT", "¥-,");

            defaultInteset.set("ISDEFAULT", "1");

            defaultInteset.set("TIMEFORMAT", "HH:mm:ss");


            defaultInteset.set("name", ResManager.loadKDString("中文（中国）", "InteServiceImpl_2", "bos-mservice-int", new Object[0]));

            defaultInteset.set("cnyshowprefix", "1");


            defaultInteset.set("democurrency", "1");


            logger.error("loadsinglefromcache is null");

            SaveServiceHelper.save(new DynamicObject[]{defaultInteset});

        }


        return defaultInteset;

    }


    /**
     * Chooses a programme from the user's country: the country configuration's regional format
     * entry is looked up by id, and the system default programme is used when the user, the
     * country, the entry or the programme is missing.
     */
    public DynamicObject getUserDefaultProgramme(Long userId) {
        // 查看用户所属国家
        List<String> userPropList = new ArrayList<>();
        userPropList.add("id");
        userPropList.add("country");

        DynamicObjectType userDt =
                EntityMetadataCache.getSubDataEntityType("bos_user", userPropList);

        // Only the id and country properties are read, through a cached sub-type load.
        DynamicObject userDy = BusinessDataServiceHelper.loadSingleFromCache(userId, userDt);

        if (userDy == null || userDy.getDynamicObject("country") == null) {
            return getDefaultProgramme();
        }

        Map<String, DynamicObject> countryConfigMap = CountryConfigUtils.getCountryConfiguration((Long) userDy.getDynamicObject("country").getPkValue());

        DynamicObject defaultInteset = null;

        if (countryConfigMap.size() > 0 && countryConfigMap.get("regionalformat") != null) {
            DynamicObject countryFormatDy = countryConfigMap.get("regionalformat");
            // 取用户所属国家的国际化方案
            QFilter[] filters = (new QFilter("id", "=", countryFormatDy.getPkValue())).toArray();
            defaultInteset = BusinessDataServiceHelper.loadSingleFromCache("inte_programme", filters);
            if (defaultInteset == null) {
                // 取系统默认国际化
                defaultInteset = getDefaultProgramme();
            }
        } else {
            // 取系统默认国际化
            defaultInteset = getDefaultProgramme();
        }

        return defaultInteset;

    }


    /**
     * Builds the time format map from the user's custom values, then the plan, then the default
     * programme, and passes the result through packTimeFormat.
     */
    public Map<String, String> getTimeFormat(Long userId) {

        Map<String, String> timeFormats = new HashMap();
        String timeFormat = "";
        String amsign = "";
        String pmsign = "";
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            boolean isCustom = intesetting.getBoolean("iscustom");
            if (isCustom) {
                timeFormat = intesetting.getString("timeFormat");
                amsign = intesetting.getString("amsign");
                pmsign = intesetting.getString("pmsign");
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {

                    timeFormat = FormatUtils.getDefaultInfoFromPlan(planId, "TIME");
                    String amPmFormat = FormatUtils.getDefaultInfoFromPlan(planId, "AM_PM");
                    // The AM_PM entry is split on "/", so "AM/PM" gives "AM" as the morning sign
                    // and "PM" as the afternoon sign.
                    amsign = amPmFormat.split("/")[0];
                    pmsign = amPmFormat.split("/")[1];
                }
            }
        } else {
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                timeFormat = FormatUtils.getDefaultInfoFromPlan(defaultInteset, "TIME");
                String amPmFormat = FormatUtils.getDefaultInfoFromPlan(defaultInteset, "AM_PM");
                amsign = amPmFormat.split("/")[0];
                pmsign = amPmFormat.split("/")[1];
            }
        }

        packTimeFormat(timeFormats, timeFormat, amsign, pmsign);
        return timeFormats;
    }

    /**
     * Fills the number format map from the custom settings, or from the plan loaded by id, or from
     * the user's default programme; the map stays empty when the row is not custom and has no
     * plan.
     */
    public Map<String, String> getNumberFormat(Long userId, int precision) {
        Map<String, String> numberFormat = new HashMap();
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            boolean isCustom = intesetting.getBoolean("iscustom");
            if (isCustom) {
                updateNumberFormat(intesetting, numberFormat);
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {
                    // 根据方案id查出方案
                    DynamicObject plan = BusinessDataServiceHelper.loadSingleFromCache(planId, "inte_programme",
                            "id,number");
                    FormatUtils.updateNumberFormatByPlanDefaultInfo(plan, numberFormat);
                }
            }
        } else {
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                FormatUtils.updateNumberFormatByPlanDefaultInfo(defaultInteset, numberFormat);
            }
        }
        return numberFormat;
    }

    /**
     * Copies the custom grouping pattern (after digit masking), separator, decimal point, negative
     * format and zero display setting into the map.
     */
    private void updateNumberFormat(DynamicObject inteset, Map<String, String> numberFormat)
    {
        String numgroupformat = inteset.getString("numgroupformat");
        if (StringUtils.isNotEmpty(numgroupformat)) {
            numgroupformat = transformation(numgroupformat);
            numberFormat.put("numGroupFormat", numgroupformat);
        }
        if (null != numberFormat) {

            String numseparator = inteset.getString("numseparator");
            String decimalpoint = inteset.getString("decimalpoint");
            String negativeformat = inteset.getString("negativeformat");
            String zeroShow = inteset.getString("zeroShow");
            if (null != numberFormat){

                numberFormat.put("numSeparator", numseparator);
                numberFormat.put("decimalPoint", decimalpoint);
                numberFormat.put("negativeFormat", negativeformat);
                numberFormat.put("zeroShow", zeroShow);
            }

        }
    }

    /**
     * Replaces every character that matches a lone digit or sign with '#' and keeps the rest, e.g.
     * "123,456,789" becomes "###,###,###", which is the grouping pattern form the formatters take.
     */
    private String transformation(String numberFormat) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < numberFormat.length(); i++) {
            char s = numberFormat.charAt(i);

            // The pattern is applied to one character at a time, so a '-' or '+' on its own also
            // matches and is masked like a digit.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            boolean res = pattern.matcher(String.valueOf(s)).matches();
            if (res) {
                result.append('#');
            } else {
                result.append(String.valueOf(s));
            }
        }
        return result.toString();
    }

    /**
     * Matches strings made of an optional leading sign followed only by digits, e.g. "12" and "-3"
     * match while "1.5" and "a" do not.
     */
    protected boolean isNumber(String lastChar) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(lastChar).matches();
    }


    /**
     * Mirrors getNumberFormat for currency: custom values first, then the plan with its demo
     * currency, then the user's default programme.
     */
    public Map<String, String> getCurrencyFormat(Long userId) {
        Map<String, String> currencyFormat = new HashMap();
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            boolean isCustom = intesetting.getBoolean("isCustom");
            if (isCustom) {
                updateCurrencyFormat(intesetting, currencyFormat);
            } else {

                Long planId = intesetting.getLong("plan_id");

                if (planId != null) {
                    // 根据方案id查出方案
                    DynamicObject plan = BusinessDataServiceHelper.loadSingleFromCache(planId, "inte_programme", "id,number,demoCurrency");
                    FormatUtils.updateCurrencyFormatByPlanDefaultInfo(plan, currencyFormat);
                }
            }
        } else {
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                FormatUtils.updateCurrencyFormatByPlanDefaultInfo(defaultInteset, currencyFormat);
            }
        }
        return currencyFormat;
    }

    /**
     * Builds a full format map for a given programme instead of a user: id 0 selects the system
     * default programme, any other id is looked up, and an unknown id yields an empty map.
     */
    public Map<String, Object> getFormat(Long formatId) {

        DynamicObject programme = 0L == formatId.longValue() ? getDefaultProgramme() : selectProgrammeById(formatId);
        if (null == programme)
            return Collections.emptyMap();
        Long planId = programme.getLong("id");
        String planNumber = programme.getString("number");
        // The utility returns lists keyed by "DATE", "TIME" and "AM_PM"; only the first element of
        // each list is used.
        Map<String, List<String>> formatMap = FormatUtils.getFormatByPlanIdAnNumber(planId, planNumber);

        String dateFormat = formatMap.get("DATE").get(0);
        if (dateFormat.contains("m")) {
            dateFormat = dateFormat.replace('m', 'M');
        }
        Map<String, String> timeFormatMap = new HashMap(3);
        String timeFormat = formatMap.get("TIME").get(0);
        String am = formatMap.get("AM_PM").get(0).split("/")[0];
        String pm = formatMap.get("AM_PM").get(0).split("/")[1];
        packTimeFormat(timeFormatMap, timeFormat, am, pm);

        Map<String, String> numberFormat = new HashMap(8);
        FormatUtils.updateNumberFormatByPlanDefaultInfo(programme, numberFormat);

        Map<String, String> currencyFormat = new HashMap(8);
        FormatUtils.updateCurrencyFormatByPlanDefaultInfo(programme, currencyFormat);
        DynamicObject demoCurrency = programme.getDynamicObject("demoCurrency");
        // The demo currency is stored as its primary key text, so the programme must reference a
        // demo currency for this line to succeed.
        currencyFormat.put("demoCurrency", demoCurrency.getPkValue().toString());

        Map<String, Object> result = new HashMap(4);
        result.put("dateFormat", dateFormat);
        result.put("timeFormat", timeFormatMap);
        result.put("numberFormat", numberFormat);
        result.put("currencyFormat", currencyFormat);
        // The programme number doubles as the locale string, as in getLocaleStr.
        result.put("locale", planNumber);
        return result;
    }

    /**
     * Writes the time pattern and AM and PM signs only when at least one of them is non-empty,
     * turning every 'M' into 'm' so "HH:MM:ss" becomes "HH:mm:ss"; with all three empty the map
     * stays empty.
     */
    private void packTimeFormat(Map<String, String> timeFormatMap, String timeFormat, String am, String pm) {
        if (StringUtils.isNotEmpty(timeFormat) || (StringUtils.isNotEmpty(am)) || (StringUtils.isNotEmpty(pm))) {

            if (timeFormat.contains("M")) {
                timeFormat = timeFormat.replace('M', 'm');
            }
            timeFormatMap.put("timeFormat", timeFormat);
            timeFormatMap.put("am", am);
            timeFormatMap.put("pm", pm);
        }
    }

    /**
     * Loads a programme by id from the cache with the display fields getFormat and the FormatUtils
     * helpers read; returns null for an unknown id.
     */
    private DynamicObject selectProgrammeById(Long formatId) {
        QFilter filter = new QFilter("id", "=", formatId);
        String selectField = "number,name,dateformat,timeformat,pmsign,amsign,numgroupformat,zeroshow,decimalpoint,numseparator,negativeformat,currposformat,democurrency,currnegformat,cnyshowprefix,isdefault";

        return BusinessDataServiceHelper.loadSingleFromCache("inte_programme", selectField, filter.toArray());
    }

    /**
     * Copies the custom currency settings into the map; both position and negative patterns pass
     * through formatAllRmbSign before storage.
     */
    private void updateCurrencyFormat(DynamicObject inteset, Map<String, String> currencyFormat) {


        String numgroupformat = inteset.getString("numgroupformat");


        if (StringUtils.isNotEmpty(numgroupformat)) {

            numgroupformat = transformation(numgroupformat);

            currencyFormat.put("numGroupFormat", numgroupformat);
        }


        if (null != currencyFormat) {
            String numseparator = inteset.getString("numseparator");
            String decimalPoint = inteset.getString("decimalPoint");
            String currPosFormat = FormatUtils.formatAllRmbSign(inteset.getString("currPosFormat"));
            String negativeformat = FormatUtils.formatAllRmbSign(inteset.getString("currnegformat"));
            String zeroShow = inteset.getString("zeroShow");
            String cnyShowPrefix = inteset.getString("cnyShowPrefix");
            String demoCurrency = inteset.getString("demoCurrency");

            currencyFormat.put("numSeparator", numseparator);
            currencyFormat.put("decimalPoint", decimalPoint);
            currencyFormat.put("negativeFormat", negativeformat);
            currencyFormat.put("currPosFormat", currPosFormat);
            currencyFormat.put("zeroShow", zeroShow);
            currencyFormat.put("cnyShowPrefix", cnyShowPrefix);
            currencyFormat.put("demoCurrency", demoCurrency);
        }
    }


    public List<EnabledLang> getEnabledLang() {
        return new InteCacheMrgNew().getEnabledLang();
    }


    /**
     * The argument 2 selects the broader enabled-language list that getLocalLangForPrint also
     * uses.
     */
    public List<EnabledLang> getMultiLangEnabledLang() {
        // 全部启用的语言包
        return new InteCacheMrgNew().getEnabledLang(2);
    }

    /**
     * 获取用户使用的语言
     *
     * @param userID 用户ID
     */
    public EnabledLang getUserLang(Long userID) {

        return getUserSettingLang(userID, LANGTYPE_USERLANG);
    }

    /**
     * 获取系统语言
     *
     * @param userID 用户ID
     */
    public EnabledLang getSysLang(Long userID) {

        return getUserSettingLang(userID, LANGTYPE_SYSLANG);
    }

    /**
     * 获取用户设置的指定类型语言；系统语言未设置时返回null，用户语言未设置时默认简体中文
     */
    private EnabledLang getUserSettingLang(final Long userID, final String langType) {

        EnabledLang userLang = new EnabledLang();

        QFilter filter = new QFilter("user", "=", userID);

        DynamicObject userLangDO = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_USERLANG, filter.toArray());

        if (userLangDO == null || userLangDO.getDynamicObject(langType) == null) {

            // A missing system language is reported as null, while a missing user language falls
            // back to the zh_CN entry below.
            if ("syslang".equals(langType)) {

                return null;
            }
            // 未设置时默认简体中文
            userLang.setNumber("zh_CN");
            userLang.setName("简体中文");
            userLang.setLangCode("CN");
            userLang.setId("328738425610159104");


        } else {

            DynamicObject lang = userLangDO.getDynamicObject(langType);

            userLang.setName(lang.getString("name"));

            userLang.setId(lang.getPkValue().toString());

            String number = lang.getString("number");

            userLang.setNumber(number);
        }
        return userLang;
    }

    /**
     * @param userId    人员ID
     * @param langNumber 语言标志
     * @return 会返回两个key [isSuccess, errMsg]. isSuccess标识是否输入正确。errMsg保存错误信息
     */

    public Map<String, Object> saveSysLang(Long userId, String langNumber) {

        Map<String, Object> result = new HashMap<>();

        result.put("isSuccess", false);

        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");

        if (user == null) {

            result.put("errMsg", ResManager.loadKDString("人员ID（bos_user）在系统中不存在，请修改。", "InteServiceImpl_21", "bos-mservice-int"));

            return result;

        }


        DynamicObject language = BusinessDataServiceHelper.loadSingleFromCache(LANGUAGE_ENTITY, new QFilter[]{new QFilter(NUMBER, "=", langNumber)});

        if (language == null) {

            result.put("errMsg", ResManager.loadKDString("语言种类（inte_language）编码在系统中不存在，请修改。", "InteServiceImpl_22", "bos-mservice-int"));

            return result;
        }


        QFilter filter = new QFilter("user", "=", userId);

        DynamicObject userLangSetting = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_USERLANG, filter.toArray());

        if (userLangSetting == null) {

            userLangSetting = BusinessDataServiceHelper.newDynamicObject(ENTITY_ID_INTE_USERLANG);

            userLangSetting.set("user", userId);
            userLangSetting.set("lang", 328738425610159104L);
        }

        // Only the system language column is changed, so an existing user language setting is
        // kept.
        userLangSetting.set(LANGTYPE_SYSLANG, language.getPkValue());

        SaveServiceHelper.save(new DynamicObject[]{userLangSetting});

        result.put("isSuccess", true);

        return result;
    }

    @Override
    public String unitConvert(String bd, Unit convertUnit, RoundingInfo roundingInfo) {
        return UnitConvert.unitConvert(bd, convertUnit, roundingInfo);
    }

    @Override
    public String unitConvert(BigDecimal bd, Unit convertUnit, RoundingInfo roundingInfo) {
        // toPlainString avoids exponent notation, so a value written as 1E+3 reaches the converter
        // as "1000".
        String bdStr = bd.toPlainString();

        return UnitConvert.unitConvert(bdStr, convertUnit, roundingInfo);
    }

    /**
     * Builds the print language list: for type "1" (any case) it starts with the enabled
     * languages, and a Local Reporting entry is appended only when a language numbered "LR" exists
     * and is enabled.
     */
    @Override
    public List<EnabledLang> getLocalLangForPrint(String type) {
        List<EnabledLang> enabledLangList = new ArrayList<>();
        EnabledLang localPrintLang = new EnabledLang();
        localPrintLang.setNumber("LR");
        localPrintLang.setLangCode("LR");
        localPrintLang.setName("Local Reporting");
        localPrintLang.setIsDefault(Boolean.FALSE);
        if (type != null && type.equalsIgnoreCase("1")) {
            enabledLangList.addAll(new InteCacheMrgNew().getEnabledLang(2));
        }
        // 本地化报表找到LR先
        QFilter[] filters = new QFilter[2];
        filters[0] = new QFilter("number", "=", "LR");
        filters[1] = new QFilter("enable", "=", "1");
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("inte_language","id",filters,"number");
        if (dynamicObjects != null && dynamicObjects.size() >= 1) {
            enabledLangList.add(localPrintLang);
        }
        return enabledLangList;
    }

    /**
     * Validates the address map first and returns the collected errors without saving; only a map
     * that passes every check reaches saveAddressInfo.
     */
    @Override
    public AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo) {

        AddressCommitResult result = new AddressCommitResult();

        Map<String, String> errorMsg = checkAddressInfo(addressInfo);

        if (errorMsg.size() != 0) {

            result.setSuccess(FALSE);

            result.setErrorMsg(errorMsg);

            return result;
        }

        return saveAddressInfo(addressInfo, result);
    }

    /**
     * Validates the configuration, maps pre-configured field numbers to their ids, then saves the
     * header object and the country, structure and format rows in one transaction.
     */
    @Override
    public AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo) {
        // The check also normalises the struct and format flags to 0 or 1, which the SQL builders
        // below read, so it must run before them.
        AddressCommitResult result = this.checkAddressConfigInfo(addressConfigInfo);
        if (result.getErrorMsg().size() != 0) {
            return result;
        }

        LinkedHashMap<String, Object> numberMappingId = this.fieldNumberMappingId(addressConfigInfo);
        // The key list keeps the pre-configuration order from the linked map, which becomes the
        // fseq order of the inserted rows.
        List<String> dbNumbers = numberMappingId.entrySet().stream().map(entry -> {
            return entry.getKey();
        }).collect(Collectors.toList());

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cts_addressconfig");
        // The header id is generated up front because every child row in the three batches
        // references it.
        long fid = DB.genGlobalLongId();
        dynamicObject.set("id", fid);

        dynamicObject.set("name", addressConfigInfo.getAddressName());
        dynamicObject.set("number", addressConfigInfo.getAddressNumber());
        dynamicObject.set("iscontainadmin", addressConfigInfo.getAdmindivison());
        dynamicObject.set("isdefault", addressConfigInfo.getDefaultFormat());
        dynamicObject.set("adminlevel", addressConfigInfo.getLevel());

        List<Object> countrySql = this.buildCountrySql(addressConfigInfo, fid);
        List<Object> structSql = this.buildStructSql(addressConfigInfo, dbNumbers, numberMappingId, fid);
        List<Object> formatSql = this.buildFormatSql(addressConfigInfo, dbNumbers, numberMappingId, fid);

        // update entry entity
        TXHandle txHandle = TX.required("addressconfig");
        // Any exception in the save or the batches marks the transaction for rollback and returns
        // a generic service error under the "error" key instead of throwing.
        try {
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            DB.executeBatch(DBRoute.basedata, countrySql.get(0).toString(), (List<Object[]>) countrySql.get(1));
            DB.executeBatch(DBRoute.basedata, structSql.get(0).toString(), (List<Object[]>) structSql.get(1));
            DB.executeBatch(DBRoute.basedata, formatSql.get(0).toString(), (List<Object[]>) formatSql.get(1));
        } catch (Exception e) {
            txHandle.markRollback();
            result.setSuccess(FALSE);
            String msg = ResManager.loadKDString("服务异常", "InteServiceImpl_3", "bos-mservice-int");
            result.getErrorMsg().put("error", msg);
            return result;
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
        result.setId(fid);
        result.setSuccess(TRUE);
        return result;
    }

    /**
     * Reads all pre-configured address fields in fseq order and maps their numbers to ids,
     * dropping administrative division fields deeper than the configured level.
     */
    private LinkedHashMap<String, Object> fieldNumberMappingId(AddressConfigInfo addressConfigInfo) {
        LinkedHashMap<String, Object> numberMappingId = new LinkedHashMap(64);
        int level = addressConfigInfo.getLevel();
        DynamicObjectCollection preFields = QueryServiceHelper.query("cts_addresspreconfig", "id,number", null, "fseq");

        for (DynamicObject preField : preFields) {
            String number = preField.getString("number");
            // 超出行政级次的行政区划字段不参与映射
            if (!number.contains("admindivision") || Integer.parseInt(number.substring(number.length() - 1)) <= level) {
                numberMappingId.put(preField.getString("number"), preField.get("id"));
            }
        }

        return numberMappingId;
    }

    /**
     * Returns a two-element list: the insert statement at index 0 and the per-country parameter
     * arrays at index 1, consumed by DB.executeBatch.
     */
    private List<Object> buildCountrySql(AddressConfigInfo addressConfigInfo, Long fid) {
        List<Object> sqlParams = new ArrayList(10);
        List<Object[]> params = new ArrayList(10);
        List<Long> countryIds = addressConfigInfo.getCountryIds();
        String sql = "INSERT INTO t_cts_addrconfigcountry(fpkid,fid,fbasedataid) values";
        StringBuilder stringBuilder = new StringBuilder(sql);
        // 批量执行，每行参数共用同一组占位符
        stringBuilder.append("( ?,?,? )");

        for (int i = 0; i < countryIds.size(); ++i) {
            Object[] param = new Object[3];
            // Each link row gets its own global id as primary key while sharing the header id in
            // fid.
            param[0] = DB.genGlobalLongId();
            param[1] = fid;
            param[2] = countryIds.get(i);
            params.add(param);
        }

        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    /**
     * Builds one structure row per mapped field except "countryid", filling fields the caller did
     * not describe with hidden, optional, same-line, short-length defaults.
     */
    private List<Object> buildStructSql(AddressConfigInfo addressConfigInfo, List<String> dbNumbers, LinkedHashMap<String, Object> numberMappingId, Long fid) {
        List<Object> sqlParams = new ArrayList(10);
        List<Object> params = new ArrayList(10);
        List<AddressConfigInfo.AddressConfigStruct> addressConfigStructs = addressConfigInfo.getAddressConfigStructs();
        // Keys are lower-cased field numbers to match the pre-configuration numbers; two structs
        // with the same field number make Collectors.toMap throw an IllegalStateException.
        Map<String, AddressConfigInfo.AddressConfigStruct> structsMap = addressConfigStructs.stream().collect(Collectors.toMap((struct) -> {
            return struct.getFieldNumber().toString().toLowerCase();
        }, Function.identity()));
        String sql = "INSERT INTO t_cts_addrconfigstruct(fid,fentryid,fseq,fisshow,fisrequired,fisnewline,flengthspec,fpreconfigid) VALUES";
        Set<String> sourceNumbers = structsMap.keySet();
        StringBuilder stringBuilder = new StringBuilder(sql);
        int size = 0;
        stringBuilder.append("( ?,?,?,?,?,?,?,? )");

        for (String number : dbNumbers) {
            if (!number.equals("countryid")) {
                Object[] param = new Object[8];
                params.add(param);
                if (!sourceNumbers.contains(number)) {
                    param[0] = fid;
                    param[1] = DB.genGlobalLongId();
                    ++size;
                    // The sequence counts only emitted rows, so with "countryid" skipped the first
                    // structure row still gets fseq 1.
                    param[2] = size;
                    param[3] = '0';
                    param[4] = '0';
                    param[5] = '0';
                    param[6] = AddressFieldLengthEnum.SHORTFIELD.desc();
                    param[7] = numberMappingId.get(number);
                } else {
                    AddressConfigInfo.AddressConfigStruct addressConfigStruct = structsMap.get(number);
                    String fieldNumber = addressConfigStruct.getFieldNumber().toString().toLowerCase();
                    param[0] = fid;
                    param[1] = DB.genGlobalLongId();
                    ++size;
                    param[2] = size;
                    param[3] = addressConfigStruct.getShow();
                    param[4] = addressConfigStruct.getMustInput();
                    param[5] = addressConfigStruct.getNewLine();
                    param[6] = addressConfigStruct.getFieldLength().desc();
                    param[7] = numberMappingId.get(fieldNumber);
                }
            }
        }

        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    /**
     * Builds one format row per mapped field, including "countryid", with blank prefix and suffix
     * and no replacement attribute when the caller did not describe the field.
     */
    private List<Object> buildFormatSql(AddressConfigInfo addressConfigInfo, List<String> dbNumbers, LinkedHashMap<String, Object> numberMappingId, Long fid) {
        List<Object> sqlParams = new ArrayList(10);
        List<Object> params = new ArrayList(10);
        List<AddressConfigInfo.AddressConfigFormat> addressConfigFormats = addressConfigInfo.getAddressConfigFormats();
        Map<String, AddressConfigInfo.AddressConfigFormat> formatMap = addressConfigFormats.stream().collect(Collectors.toMap((format) -> {
            return format.getFieldNumber().toString().toLowerCase();
        }, Function.identity()));
        String sql = "INSERT INTO t_cts_addrconfigformat(fid,fentryid,fseq,fisinclude,fisnewline,fcontainblank,fprefix,fsuffix,freplaceattr,fpreconfigid) VALUES";
        Set<String> sourceNumbers = formatMap.keySet();
        int size = 0;
        StringBuilder stringBuilder = new StringBuilder(sql);
        stringBuilder.append("( ?,?,?,?,?,?,?,?,?,? )");

        for (String no : dbNumbers) {
            Object[] param = new Object[10];
            params.add(param);
            if (!sourceNumbers.contains(no)) {
                param[0] = fid;
                param[1] = DB.genGlobalLongId();
                ++size;
                param[2] = size;
                param[3] = '0';
                param[4] = '0';
                param[5] = '0';
                param[6] = ' ';
                param[7] = ' ';
                param[8] = 0;
                param[9] = numberMappingId.get(no);
            } else {
                AddressConfigInfo.AddressConfigFormat addressConfigFormat = formatMap.get(no);
                String fieldNumber = addressConfigFormat.getFieldNumber().toString().toLowerCase();
                param[0] = fid;
                param[1] = DB.genGlobalLongId();
                ++size;
                param[2] = size;
                param[3] = addressConfigFormat.getInclude();
                param[4] = addressConfigFormat.getNewLine();
                param[5] = addressConfigFormat.getContainblank();
                param[6] = addressConfigFormat.getPrefix();
                param[7] = addressConfigFormat.getSuffix();
                // The replacement attribute is resolved by number to its primary key; an unknown
                // number stores 0, the same value used for fields without a format entry.
                String number = addressConfigFormat.getAddressAttrReplace().getNumber();
                DynamicObject attr = BusinessDataServiceHelper.loadSingle("cts_address_attr", "", (new QFilter("number", "=", number)).toArray());
                if (attr != null) {
                    param[8] = attr.getPkValue();
                } else {
                    param[8] = 0;
                }

                param[9] = numberMappingId.get(fieldNumber);
            }
        }

        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    /**
     * Collects every validation error into the result's message map rather than stopping at the
     * first, and normalises the caller's struct and format flags in place.
     */
    private AddressCommitResult checkAddressConfigInfo(AddressConfigInfo addressConfigInfo) {
        AddressCommitResult result = new AddressCommitResult();
        Map<String, String> errorMsg = result.getErrorMsg();
        ILocaleString addressName = addressConfigInfo.getAddressName();
        if (addressName == null) {
            String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", "bos-mservice-int");
            errorMsg.put("addressNumber", msg);
        }

        List<Long> countryIds = addressConfigInfo.getCountryIds();

        DynamicObjectCollection defaultConfigs;
        // Each missing country writes to the same "countryid" key, so when several are missing
        // only the last one's id is reported.
        for (int i = 0; i < countryIds.size(); ++i) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(countryIds.get(i), "bd_country");
            if (dynamicObject == null) {
                String msg = ResManager.loadKDString("国家不存在", "InteServiceImpl_5", "bos-mservice-int");
                errorMsg.put("countryid", "【" + countryIds.get(i) + "】" + msg);
            } else {
                Boolean defaultFormat = addressConfigInfo.getDefaultFormat();
                // The existing-default check runs only when the new configuration is itself marked
                // as default.
                if (defaultFormat) {
                    QFilter qFilter = new QFilter("isdefault", "=", defaultFormat);
                    qFilter.and("country", "=", countryIds.get(i));
                    defaultConfigs = QueryServiceHelper.query("cts_addressconfig", "id", qFilter.toArray());
                    if (defaultConfigs == null || defaultConfigs.size() == 0) {
                        continue;
                    }

                    String msg = ResManager.loadKDString("国家下已经存在默认地址格式", "InteServiceImpl_6", "bos-mservice-int");
                    errorMsg.put("defaultFormat", msg);
                }
            }
        }

        int level = addressConfigInfo.getLevel();
        Pattern pattern = Pattern.compile("^[0-9]*$");
        // The level's decimal text is matched against digits only, so only a negative level, whose
        // text starts with '-', fails here.
        if (!pattern.matcher(level + "").find()) {
            String msg = ResManager.loadKDString("行政级次范围为1至6级。", "InteServiceImpl_7", "bos-mservice-int");
            errorMsg.put("level", msg);
        }

        List<AddressConfigInfo.AddressConfigStruct> addressConfigStructs = addressConfigInfo.getAddressConfigStructs();
        for (int i = 0; i < addressConfigStructs.size(); ++i) {
            AddressConfigInfo.AddressConfigStruct addressConfigStruct = addressConfigStructs.get(i);
            // Any non-zero flag becomes 1, e.g. a show value of 5 is stored as 1, so the later
            // inserts only ever see 0 or 1.
            addressConfigStruct.setMustInput(addressConfigStruct.getMustInput() == 0 ? 0 : 1);
            addressConfigStruct.setNewLine(addressConfigStruct.getNewLine() == 0 ? 0 : 1);
            addressConfigStruct.setShow(addressConfigStruct.getShow() == 0 ? 0 : 1);
            AddressFieldEnum fieldNumber = addressConfigStruct.getFieldNumber();
            if (fieldNumber == null) {
                String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", "bos-mservice-int");
                errorMsg.put("fieldNumber", msg);
                // A null field number ends the loop, so structs after it are neither normalised
                // nor length-checked.
                break;
            }

            String defineTag = addressConfigStruct.getDefineTag();
            if (!StringUtils.isEmpty(defineTag) && defineTag.length() > fieldLength.get("defineTag")) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", "bos-mservice-int");
                errorMsg.put("defineTag", msg);
            }
        }

        List<AddressConfigInfo.AddressConfigFormat> addressConfigFormats = addressConfigInfo.getAddressConfigFormats();
        for (int i = 0; i < addressConfigFormats.size(); ++i) {
            AddressConfigInfo.AddressConfigFormat addressConfigFormat = addressConfigFormats.get(i);
            addressConfigFormat.setContainblank(addressConfigFormat.getContainblank() == 0 ? 0 : 1);
            addressConfigFormat.setInclude(addressConfigFormat.getInclude() == 0 ? 0 : 1);
            addressConfigFormat.setNewLine(addressConfigFormat.getNewLine() == 0 ? 0 : 1);
            String prefix = addressConfigFormat.getPrefix();
            if (StringUtils.isNotEmpty(prefix) && prefix.length() > fieldLength.get("prefix")) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", "bos-mservice-int");
                errorMsg.put("prefix", msg);
            }

            String suffix = addressConfigFormat.getSuffix();
            if (StringUtils.isNotEmpty(suffix) && suffix.length() > fieldLength.get("suffix")) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", "bos-mservice-int");
                errorMsg.put("suffix", msg);
            }

            AddressFieldEnum fieldNumber = addressConfigFormat.getFieldNumber();
            if (fieldNumber == null) {
                String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", "bos-mservice-int");
                errorMsg.put("fieldNumber", msg);
                break;
            }
        }

        return result;
    }

    /**
     * Builds a new enabled address record whose id also serves as its master id, copies the listed
     * fields and the administrative division chain, and runs the platform save operation so its
     * validations apply.
     */
    private AddressCommitResult saveAddressInfo(Map<String, Object> addressInfo, AddressCommitResult result) {
        DynamicObject address = BusinessDataServiceHelper.newDynamicObject("cts_address");
        Object country = addressInfo.get("country");
        Object addressConfigId = addressInfo.get("addressConfigId");
        Object fromForm = addressInfo.get("fromForm");
        long id = DB.genGlobalLongId();
        address.set("id", id);
        address.set("masterid", id);
        address.set("source", fromForm);
        address.set("countryid", BusinessDataServiceHelper.loadSingle(country, "bd_country"));
        address.set("configid", BusinessDataServiceHelper.loadSingle(addressConfigId, "cts_addressconfig"));
        address.set("creatorid", RequestContext.get().getUserId());
        address.set("createtime", new Date());
        address.set("enable", '1');

        for (int i = 0; i < fields.size(); ++i) {
            String fieldName = fields.get(i);
            address.set(fieldName, addressInfo.get(fieldName));
        }

        Object admindivision = addressInfo.get("admindivision");
        Map<Integer, DynamicObject> adminDivisions = this.levelMapAdminDivision(admindivision);

        for (Map.Entry<Integer, DynamicObject> entry : adminDivisions.entrySet()) {
            // Each division is stored under the field for its level, e.g. a level 2 division goes
            // to admindivisionid2.
            address.set("admindivisionid" + entry.getKey(), entry.getValue());
        }

        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "cts_address", new DynamicObject[]{address}, OperateOption.create());
        if (!operationResult.isSuccess()) {
            StringBuilder stringBuilder = new StringBuilder();

            // All error and validation messages from the operation are joined without separators
            // into one "address" entry.
            for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
                stringBuilder.append(info.getMessage());
            }

            result.setSuccess(FALSE);
            result.setErrorMsg(Collections.singletonMap("address", stringBuilder.toString()));
            return result;
        } else {
            result.setSuccess(TRUE);
            result.setId(id);
            return result;
        }
    }

    /**
     * Resolves the display text of one format entry: through its replacement attribute when set,
     * otherwise from the country name, the division at the level in the field number, or the raw
     * value in the address map.
     */
    private String getFieldFormatValue(Map<String, Object> addressInfo, Object countryId, Map<Integer, DynamicObject> adminDivisions, DynamicObject formatEntry) {
        String name = "";
        DynamicObject dynamicObject = null;
        DynamicObject formatreplaceattr = formatEntry.getDynamicObject("formatreplaceattr");
        if (formatreplaceattr != null) {
            String type = formatreplaceattr.getString("type");
            String columnname = formatreplaceattr.getString("columnname");
            dynamicObject = BusinessDataServiceHelper.loadSingle(countryId, "bd_country");
            if (!type.equals("country")) {
                DynamicObject formatpreconfigid = formatEntry.getDynamicObject("formatpreconfigid");
                String number = formatpreconfigid.getString("number");
                // With a replacement attribute, the division level is parsed from the last two
                // characters of the field number.
                String substring = number.substring(number.length() - 2);
                dynamicObject = adminDivisions.get(Integer.parseInt(substring));
            }

            if (columnname.equals("name") || columnname.equals("description")) {
                name = dynamicObject.getLocaleString(columnname).getLocaleValue();
            }

            name = dynamicObject.getString(columnname);
        }

        if (dynamicObject == null) {
            String number = formatEntry.getDynamicObject("formatpreconfigid").getString("number");
            if (number.equals("countryid")) {
                DynamicObject country = BusinessDataServiceHelper.loadSingle(countryId, "bd_country");
                name = country.getLocaleString("name").getLocaleValue();
            } else if (number.contains("admindivision")) {
                // Without a replacement attribute, the level comes from the last character only,
                // e.g. "admindivision3" selects the level 3 division.
                dynamicObject = adminDivisions.get(Integer.valueOf(number.substring(number.length() - 1)));
                if (dynamicObject != null) {
                    name = dynamicObject.getLocaleString("name").getLocaleValue();
                }
            } else {
                name = addressInfo.get(number) == null ? "" : addressInfo.get(number).toString();
            }
        }

        return name;
    }

    /**
     * Checks, in order, that a configuration id is given, a country is given and exists, and any
     * given division belongs to that country; the first failure returns a single error, and only
     * then are required-division rules checked.
     */
    private Map<String, String> checkAddressInfo(Map<String, Object> addressInfo) {
        Map<String, String> errorMsg = new HashMap();
        Object country = addressInfo.get("country");
        Object admindivision = addressInfo.get("admindivision");
        Object addressConfigId = addressInfo.get("addressConfigId");
        if (addressConfigId == null) {
            String msg = ResManager.loadKDString("地址格式不能为空，请输入。", "InteServiceImpl_15", "bos-mservice-int");
            errorMsg.put("addressConfigId", msg);
            return errorMsg;
        } else if (country == null) {
            String msg = ResManager.loadKDString("国家/地区不能为空，请输入。", "InteServiceImpl_16", "bos-mservice-int");
            errorMsg.put("empty", msg);
            return errorMsg;
        } else if (BusinessDataServiceHelper.loadSingle(country, "bd_country") == null) {
            String msg = ResManager.loadKDString("国家/地区不存在。", "InteServiceImpl_17", "bos-mservice-int");
            errorMsg.put("country", "【" + country + "】" + msg);
            return errorMsg;
        } else {
            if (admindivision != null) {
                QFilter filter = new QFilter("id", "=", admindivision);
                filter.and("country", "=", country);
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bd_admindivision", "id", filter.toArray());
                if (dynamicObjects == null || dynamicObjects.size() == 0) {
                    String msg = ResManager.loadKDString("国家或地区下不存在对应的行政区划", "InteServiceImpl_18", "bos-mservice-int");
                    errorMsg.put("admindivision", "【" + country + "】" + msg + "【" + admindivision + "】");
                    return errorMsg;
                }
            }

            return this.checkAdmindivision(addressConfigId.toString(), addressInfo);
        }
    }

    /**
     * Looks at the configuration's structure entries for administrative division fields; if any of
     * them is required and the address map has no division, one error is returned.
     */
    private Map<String, String> checkAdmindivision(String addressConfigId, Map<String, Object> addressInfo) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(addressConfigId, "cts_addressconfig");
        DynamicObjectCollection structEntries = dynamicObject.getDynamicObjectCollection("structentryentity");
        LinkedHashMap<String, Boolean> adminHashMap = new LinkedHashMap();

        for (DynamicObject entry : structEntries) {
            Boolean structisrequired = entry.getBoolean("structisrequired");
            String number = entry.getDynamicObject("structpreconfigid").getString("number");
            if (number.contains("admindivision")) {
                adminHashMap.put(number, structisrequired);
            }
        }

        Map<String, String> errorMsg = new HashMap();
        Collection<Boolean> values = adminHashMap.values();
        if (values.contains(TRUE) && addressInfo.get("admindivision") == null) {
            String msg = ResManager.loadKDString("行政区划不能为空，请输入。", "InteServiceImpl_14", "bos-mservice-int");
            errorMsg.put("admindivision", msg);
        }

        return errorMsg;
    }

    /**
     * Starting from the given division, follows parent references upward and keys each division by
     * its level, e.g. a level 3 district, its level 2 city and level 1 province; a parent that
     * cannot be loaded ends the walk.
     */
    private Map<Integer, DynamicObject> levelMapAdminDivision(Object admindivision) {
        Map<Integer, DynamicObject> adminDivisions = new HashMap(16);
        if (admindivision == null) {
            return adminDivisions;
        } else {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(admindivision, "bd_admindivision");
            int level = dynamicObject.getInt("level");
            adminDivisions.put(level, dynamicObject);
            DynamicObject parent = dynamicObject.getDynamicObject("parent");

            // 逐级向上收集各级行政区划
            while (parent != null) {
                dynamicObject = BusinessDataServiceHelper.loadSingle(parent.getPkValue(), "bd_admindivision");
                if (dynamicObject != null) {
                    level = dynamicObject.getInt("level");
                    adminDivisions.put(level, dynamicObject);
                    parent = dynamicObject.getDynamicObject("parent");
                } else {
                    break;
                }
            }

            return adminDivisions;
        }
    }


    public Map<String, DynamicObject> getCountryConfiguration(Long countryId) {


        return CountryConfigUtils.getCountryConfiguration(countryId);
    }

    /**
     * Returns the default country from the public parameter, or the built-in fallback id when the
     * parameter is absent; the country map is left empty when the country is not found or not
     * enabled.
     */
    public Map<String, Object> getUserInfo(Long userID) {

        Map<String, Object> userInfo = new HashMap(16);
        Map<String, Object> country = new HashMap(16);
        long countryId = 1000001L;
        Object defaultcountry = SystemParamServiceHelper.loadPublicParameterFromCache("defaultcountry");


        if (defaultcountry != null) {
            Map<String, Object> map = (Map<String, Object>) defaultcountry;
            countryId = Long.parseLong(map.get("id").toString());
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(countryId), "bd_country");
        if (dynamicObject != null && "1".equals(dynamicObject.getString("enable"))) {
            country.put("id", dynamicObject.getString("id"));
            country.put("number", dynamicObject.getString("number"));
            country.put("name", dynamicObject.getString("name"));
            country.put("areaCode", dynamicObject.getString("areacode"));
        }
        userInfo.put("defaultCountry", country);
        return userInfo;
    }

    /**
     * Changes a user's time zone by its number after checking the user and zone exist, updates the
     * user's format row when one appears, always saves the user time zone entity, and writes an
     * audit log row with the previous and new zone.
     */
    public Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum) {

        Map<String, Object> result = new HashMap<>();

        boolean isExistUser = QueryServiceHelper.exists("bos_user", userId);

        DynamicObject timezone = BusinessDataServiceHelper.loadSingle("inte_timezone", new QFilter("number", "=", timeZoneNum).toArray());

        if (!isExistUser || timezone == null) {
            result.put("isSuccess", false);
            result.put("errMsg", ResManager.loadKDString("人员ID或时区编码有误，请修改。", "InteServiceImpl_20", BOS_MSERVICE_INT));
            return result;
        }

        DynamicObject dynamicObject = null;

        // 最多重试3次读取用户格式设置
        for (int i = 0; i < 3; i++) {

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                logger.error("updateUserTimeZone 失败", e);
            }

            dynamicObject = BusinessDataServiceHelper.loadSingle("inte_formatcfg", new QFilter("user", "=", userId).toArray());

            if (dynamicObject != null) {
                break;
            }
        }

        String preTimeZone;

        if (dynamicObject != null) {
            // The previous zone number comes from the format row's current zone, so that row must
            // already reference a zone.
            preTimeZone = dynamicObject.getDynamicObject("timezone").getString("number");
            dynamicObject.set("timezone", timezone.getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        } else {

            DynamicObject userTimezone = getUserTimezone(userId);

            preTimeZone = userTimezone != null ? userTimezone.getString("number") : "";
        }
        // 无国家化方案的也要保存时区信息
        saveUserTimezone(userId, timezone);

        long start = System.currentTimeMillis();
        // The caller recorded in the log is the class and method at index 3 of the current stack
        // trace, or an empty string when the trace is shorter.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String methodName = "";
        if (stackTrace.length >= 4) {
            methodName = stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName();
        }
        long end = System.currentTimeMillis();

        logger.info("updateUserTimeZone 获取堆栈信息耗时：" + (end - start));

        DynamicObject updateLog = BusinessDataServiceHelper.newDynamicObject("inte_updateutzlog");

        updateLog.set("caller", methodName);
        updateLog.set("userid", userId);
        updateLog.set("pretimezone", preTimeZone);
        updateLog.set("currtimezone", timeZoneNum);
        updateLog.set("updatetime", TimeServiceHelper.now());
        updateLog.set("operator", RequestContext.get().getCurrUserId());

        SaveServiceHelper.save(new DynamicObject[]{updateLog});

        result.put("isSuccess", true);

        return result;


    }


    /**
     * Reads the ids of built languages and loads their number, name and abbreviation in a second
     * parameterised query; any failure is logged and whatever was collected so far is returned.
     */
    private static List<EnabledLang> getBuildLangList() {

        List<EnabledLang> buildLangList = new ArrayList<>(16);

        try {
            String sql = "select fid from t_int_language_build";
            Set<String> fids = DB.query(DBRoute.basedata, sql, null, resultSet -> {
                Set<String> set = new HashSet<>(16);
                while (resultSet.next()) {
                    set.add(resultSet.getString("fid"));
                }
                return set;
            });
            if (fids.size() > 0) {
                Set<Long> langIds = fids.stream().map(x -> Long.parseLong(x)).collect(Collectors.toSet());
                StringBuilder sb = new StringBuilder();
                sb.append("select fid,fnumber,fname,fabbrcode from t_int_language where fid in (");
                // One placeholder is emitted per id, e.g. three ids give "in (?,?,?)", matching
                // the array passed as parameters.
                for (int i = 0; i < fids.size(); i++) {
                    sb.append("?");
                    if (i < fids.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");


                DB.query(DBRoute.basedata, sb.toString(), langIds.toArray(), (resultSet) -> {
                    while (resultSet.next()) {
                        EnabledLang lang = new EnabledLang();
                        lang.setNumber(resultSet.getString("fnumber"));
                        lang.setName(resultSet.getString("fname"));
                        // A blank abbreviation falls back to the language number as the language
                        // code.
                        lang.setLangCode(StringUtils.isBlank(resultSet.getString("fabbrcode")) ? (resultSet.getString("fnumber")) : (resultSet.getString("fabbrcode")));
                        lang.setId(resultSet.getString("fid"));
                        buildLangList.add(lang);
                    }
                    return null;
                });

            }
        } catch (Exception e) {
            logger.error("getBuildLangList error ", e);
        }

        logger.info("getBuildLangList ："+buildLangList.size());
        return buildLangList;
    }

    /**
     * 获取重新加载的元数据语言
     *
     * @return 语言列表
     */
    public List<EnabledLang> getRebuildMetaLang() {

        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();

        List<EnabledLang> reBuildLangs = new ArrayList<>(16);


        //初始化为全部启用语言
        reBuildLangs.addAll(enabledLangs);

        try {
            String accountId = RequestContext.get().getAccountId();
            if (accountId != null) {

                //按账套缓存构建语言列表
                List<EnabledLang> buildLang = buildLangMap.computeIfAbsent(accountId, k -> getBuildLangList());

                if (buildLang != null && buildLang.size() > 0) {
                    // 追加已构建但不在启用列表中的语言
                    List<EnabledLang> diffLangs = buildLang.stream()
                            .filter(lang -> !enabledLangs.stream().anyMatch(existingLang -> existingLang.getNumber().equalsIgnoreCase(lang.getNumber())))
                            .collect(Collectors.toList());

                    reBuildLangs.addAll(diffLangs);
                }
            }
        } catch (Exception e) {
            logger.error("getRebuildMetaLang", e);
        }


        return reBuildLangs;
    }

    /**
     * Same lookup as the default country in getUserInfo, returning only the id; the fallback id is
     * used when the parameter is absent.
     */
    public Long getDefaultCountry() {
        Object defaultCountry = SystemParamServiceHelper.loadPublicParameterFromCache("defaultcountry");
        long countryId = 1000001L;
        if (defaultCountry != null) {
            countryId = Long.parseLong(((Map) defaultCountry).get("id").toString());
        }
        return countryId;
    }

    /**
     * Converts a date string between calendars by parsing it with the source calendar service,
     * turning it into an ISO LocalDate, and formatting that day with the target calendar service.
     */
    @Override
    public String convertDate(ChronoLocalDateType sourceType, ChronoLocalDateType targetType, String sourceDate) {
        String sourceTypeNumber = sourceType.getNumber();
        String targetTypeNumber = targetType.getNumber();
        logger.info("进行不同日历间日期转换。来源日历类型:{},目标日历类型:{},来源日历类型:{}。", sourceTypeNumber, targetType.getNumber(), sourceDate);

        ChronoLocalDateServiceEnum sourceDateType = ChronoLocalDateServiceEnum.getByNumber(sourceTypeNumber);
        ChronoLocalDateServiceEnum targetDateType = ChronoLocalDateServiceEnum.getByNumber(targetTypeNumber);
        IChronoLocalDateService sourceDateService = sourceDateType.getDateService();
        IChronoLocalDateService targetDateService = targetDateType.getDateService();
        ChronoLocalDate sourceDateObj = sourceDateService.getDateByString(sourceDate);
        LocalDate localDate = sourceDateService.getLocalDate(sourceDateObj);
        ChronoLocalDate targetDateObj = targetDateService.getDateByLocalDate(localDate);
        return targetDateService.toDateString(targetDateObj);
    }


    /**
     * 根据用户使用语言查询调整布局方向
     *
     * @param lang 用户使用语言
     * @return 布局方向，默认ltr
     */
    @Override
    public String queryDirectionByLang(String lang) {
        String direction = "ltr";
        try {
            if (StringUtils.isBlank(lang)) {
                return direction;
            }
            Set<String> langSet = new HashSet<>(1);
            langSet.add(lang);
            Map<String, String> langDirectionMapping = InteServiceHelper.batchQueryDirectionByLang(langSet);
            if (MapUtils.isNotEmpty(langDirectionMapping)) {
                direction = langDirectionMapping.get(lang);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return direction;
    }

    @Override
    public boolean isArabicCurrency(String currencySymbol) {
        return InteServiceHelper.isArabicCurrency(currencySymbol);
    }


    /**
     *  取语言构建记录的最新创建时间
     * @return 最新创建时间（毫秒），无记录时为0
     */
    public Long getLastestMultiLangPackageInstallTime(){

        Long date = 0L;

        try {
            //按账套缓存
            String accountId = RequestContext.get().getAccountId();
            if (accountId != null) {

                date = LANG_BUILDTIMEMAP.computeIfAbsent(accountId, k -> {
                    // Rows come newest first and null timestamps are skipped, so the first
                    // non-null creation time is the latest; a table with no usable row yields 0,
                    // which is cached too.
                    String sql = "SELECT fcreatedate from t_int_language_build order by fcreatedate desc ";
                    return DB.query(DBRoute.basedata, sql, null, (resultSet) -> {
                        Long latestTime = 0l;
                        while (resultSet.next()) {
                            if(resultSet.getTimestamp("fcreatedate")!=null) {
                                latestTime=resultSet.getTimestamp("fcreatedate").getTime();
                                break;
                            }

                        }
                        return latestTime;
                    });

                });

                return date;
            }
        }catch(Exception e){
            logger.error("getLastestMultiLangPackageInstallTime error",e);
        }

        return date;


    }
}
