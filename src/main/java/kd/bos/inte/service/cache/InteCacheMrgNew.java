/*
 * Time zones and enabled languages as the service reads them. Nothing is kept here: every read goes to the
 * entity store, so a save is seen by the next read and the set/clear calls have nothing to refresh.
 */
package kd.bos.inte.service.cache;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InteCacheMrgNew {

    public DynamicObject getSystemTimezone() {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("inte_systimezone", "timezone", null);
        return row == null ? null : row.getDynamicObject("timezone");
    }

    public DynamicObject getPCUserTimeZone(Long userId) {
        return timezone("inte_usertimezone", "user", userId, "timezone");
    }

    public DynamicObject getMobUserTimeZone(Long userId) {
        return timezone("inte_usertimezone", "user", userId, "mobiletimezone");
    }

    public DynamicObject getOrgTimezone(Long orgId) {
        return timezone("inte_orgtimezone", "org", orgId, "timezone");
    }

    public DynamicObject getBizOrgTimezone(Long orgId) {
        return timezone("inte_bizorgtimezone", "org", orgId, "timezone");
    }

    /** The time zone of the owner's row, else the system time zone. */
    private DynamicObject timezone(String entity, String owner, Long id, String property) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(entity, property, new QFilter(owner, "=", id).toArray());
        DynamicObject timezone = row == null ? null : row.getDynamicObject(property);
        return timezone == null ? getSystemTimezone() : timezone;
    }

    public void setUserTimezone(Long userId, Long timezoneId, String clientType) {
        // not cached: the saved row is read again next time
    }

    public void setOrgTimezone(Long orgId, long timezoneId) {
        // not cached: the saved row is read again next time
    }

    public void clearEnabledLangCache() {
        // not cached: the enabled languages are read again next time
    }

    public List<EnabledLang> getEnabledLang() {
        return getEnabledLang(1);
    }

    /** Type 2: the languages enabled for multilingual data (enabledmultilang); otherwise the enabled ones. */
    public List<EnabledLang> getEnabledLang(int type) {
        String flag = type == 2 ? "enabledmultilang" : "enabledlang";
        List<EnabledLang> langs = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("inte_enabledlanguage", "number,name,abbrcode,isdefault",
                new QFilter(flag, "=", Boolean.TRUE).toArray())) {
            EnabledLang lang = new EnabledLang();
            lang.setId(String.valueOf(row.getPkValue()));
            lang.setNumber(row.getString("number"));
            lang.setName(row.getString("name"));
            lang.setLangCode(row.getString("abbrcode"));
            lang.setIsDefault(row.getBoolean("isdefault"));
            langs.add(lang);
        }
        return langs;
    }
}
