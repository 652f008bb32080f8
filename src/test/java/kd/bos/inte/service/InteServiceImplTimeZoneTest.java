/*
 * Checks InteServiceImpl's time zone reads and saves with zones 11, 12 and 13. Zone 11 is the
 * system zone, and user 2 holds 12 on web and 13 on mobile. Reads fall back to the system zone
 * when a row or column is empty, and calls without a client take it from the request context.
 * Saves write only the client's column, and updateUserTimeZone also sets the format row's zone and
 * logs the change.
 */
package kd.bos.inte.service;

import static host.TestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import host.TestSupport;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reading and changing time zones. */
class InteServiceImplTimeZoneTest {
    private final InteServiceImpl service = new InteServiceImpl();
    /**
     * Kept as fields so the save calls can pass the zone objects.
     */
    private DynamicObject sys, paris, york;

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        sys = save("inte_timezone", "id", 11L, "number", "UTC+08:00");
        paris = save("inte_timezone", "id", 12L, "number", "UTC+01:00");
        york = save("inte_timezone", "id", 13L, "number", "UTC-05:00");
        save("inte_systimezone", "timezone", 11L);
        save("bos_user", "id", 2L);
        save("inte_usertimezone", "user", 2L, "timezone", 12L, "mobiletimezone", 13L);
    }

    private static Object zone(DynamicObject timezone) {
        return timezone == null ? null : timezone.getPkValue();
    }

    @Test
    void readsEachColumnElseTheSystemZone() {
        save("inte_usertimezone", "user", 3L, "timezone", 13L);
        save("inte_orgtimezone", "org", 200L, "timezone", 13L);
        save("inte_bizorgtimezone", "org", 200L, "timezone", 12L);
        assertEquals(11L, zone(service.getSysTimezone()));
        assertEquals(12L, zone(service.getUserTimezone(2L, "web")));
        assertEquals(13L, zone(service.getUserTimezone(2L, "mobile")));
        // User 3 has only a web zone, so mobile reads the system zone 11; user 999 has no row at
        // all.
        assertEquals(11L, zone(service.getUserTimezone(3L, "mobile")));
        assertEquals(11L, zone(service.getUserTimezone(999L)));
        // From here on, the one-argument reads use the mobile column taken from the context.
        RequestContext.set(new RequestContext(1L, "1", "mobile"));
        assertEquals(13L, zone(service.getUserTimezone(2L)));
        assertEquals(13L, zone(service.getOrgTimezone(200L)));
        assertEquals(12L, zone(service.getBizOrgTimezone(200L)));
        // getTimeZone returns user 3's row, whose web column holds 13.
        assertEquals(13L, service.getTimeZone(3L).getDynamicObject("timezone").getPkValue());
    }

    @Test
    void savesTheClientsColumnOnly() {
        service.saveUserTimezone(2L, sys, "mobile");
        assertEquals(11L, zone(service.getUserTimezone(2L, "mobile")));
        assertEquals(12L, zone(service.getUserTimezone(2L, "web")));
        RequestContext.set(new RequestContext(1L, "1", "mobile"));
        // User 3 has no row in this test, so the save creates one with only the mobile column. Web
        // then reads the system zone, and two rows exist.
        service.saveUserTimezone(3L, paris);
        assertEquals(12L, zone(service.getUserTimezone(3L, "mobile")));
        assertEquals(11L, zone(service.getUserTimezone(3L, "web")));
        assertNull(service.getTimeZone(3L).get("timezone"));
        assertEquals(2, Store.query("inte_usertimezone", null, null).size());
    }

    @Test
    void savesOrgZonesThatChangeAndClearsWithNull() {
        for (long org = 200L; org <= 500L; org += 100L) {
            save("bos_org", "id", org);
        }
        save("inte_orgtimezone", "org", 200L, "timezone", 13L);
        save("inte_orgtimezone", "org", 300L, "timezone", 12L);
        Map<Long, DynamicObject> zones = new HashMap<>();
        zones.put(200L, york);
        zones.put(300L, null);
        zones.put(400L, paris);
        zones.put(500L, null);
        // 200 gets the zone it already had, 300 is cleared and reads the system zone, 400 gets a
        // new row and 500 is given null. Three rows are left.
        service.saveOrgTimezone(zones);
        assertEquals(13L, zone(service.getOrgTimezone(200L)));
        assertEquals(11L, zone(service.getOrgTimezone(300L)));
        assertEquals(12L, zone(service.getOrgTimezone(400L)));
        assertEquals(3, Store.query("inte_orgtimezone", null, null).size());
        service.saveOrgTimezone(400L, sys);
        assertEquals(11L, zone(service.getOrgTimezone(400L)));
    }

    @Test
    void updateUserTimeZoneSavesAndLogsElseRefuses() {
        save("bos_user", "id", 4L);
        save("inte_formatcfg", "user", 4L, "iscustom", false, "timezone", 12L);
        assertEquals(Boolean.TRUE, service.updateUserTimeZone(4L, "UTC-05:00").get("isSuccess"));
        assertEquals(13L, zone(service.getUserTimezone(4L)));
        assertEquals(13L, zone(service.getIntFormatcfg(4L).getDynamicObject("timezone")));
        assertEquals(Boolean.TRUE, service.updateUserTimeZone(2L, "UTC+08:00").get("isSuccess"));
        assertEquals(11L, zone(service.getUserTimezone(2L)));
        // Sorted by currtimezone, where + comes before -, so entry 0 is user 2's change to
        // UTC+08:00 and entry 1 is user 4's.
        var logs = Store.query("inte_updateutzlog", null, "currtimezone");
        // User 4 had no user zone row; its previous zone matches zone 12 on its format row.
        assertEquals("UTC+01:00/UTC-05:00/4", logs.get(1).getString("pretimezone") + "/"
                + logs.get(1).getString("currtimezone") + "/" + logs.get(1).getString("userid"));
        assertEquals("UTC+01:00/UTC+08:00", logs.get(0).getString("pretimezone") + "/" + logs.get(0).getString("currtimezone"));
        // Unknown user 999 is refused, and no third log is written.
        assertEquals(Boolean.FALSE, service.updateUserTimeZone(999L, "UTC+08:00").get("isSuccess"));
        assertEquals(2, Store.query("inte_updateutzlog", null, null).size());
    }
}
