/*
 * Checks how InteServiceImpl resolves a user's display formats. The sources are a custom row on
 * the user, a plan named on the user's format row, the programme set on the user's country, and
 * last the default programme. setUp seeds base format entries and links them to plans US, GB and
 * GLOBAL. The format helper saves the user's row and clears thread locals before each read. show
 * joins the locale, date, time, number and currency parts with pipes, so one assert covers them
 * all.
 */
package kd.bos.inte.service;

import static host.TestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import host.Store;
import host.TestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.ThreadLocals;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A user's or programme's display formats (custom row, plan, country programme, default programme). */
class InteServiceImplFormatTest {
    private static final long US = 494161697901147136L, GB = 494164077380137984L, GLOBAL = 962073651232910336L;
    private final InteServiceImpl service = new InteServiceImpl();

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        ThreadLocals.clear();
        // FORMATLOCALE columns are plan, base entry and order. US links entries 1 to 10 and GB
        // only entry 1. GLOBAL copies US without entry 10, with entries 1, 4, 6, 7 and 8 replaced
        // by 21, 24, 26, 27 and 28.
        TestSupport.sql("insert into T_INT_FORMATBASE values (1, 'DATE', 'MM/dd/yyyy'), (2, 'TIME', 'hh:MM:ss a'),"
                + " (3, 'AM_PM', 'AM/PM'), (4, 'FORMAT', '123,456,789.00'), (5, 'LEADING_ZERO', '0'),"
                + " (6, 'NEGATIVE_FORMAT', '(,)'), (7, 'POS_FORMAT', '$,'), (8, 'NEG_FORMAT', '($,)'), (9, 'SHOW_PREFIX', '0'),"
                + " (10, 'DATE', 'dd/MM/yyyy'), (21, 'DATE', 'dd.mm.yyyy'), (24, 'FORMAT', '123 456 789,00'),"
                + " (26, 'NEGATIVE_FORMAT', '-,'), (27, 'POS_FORMAT', ',€'), (28, 'NEG_FORMAT', '-,€')",
                "insert into T_INT_FORMATLOCALE values (" + US + ", 10, 2), (" + US + ", 1, 1), (" + US + ", 2, 3), (" + US
                        + ", 3, 4), (" + US + ", 4, 5), (" + US + ", 5, 6), (" + US + ", 6, 7), (" + US + ", 7, 8), (" + US
                        + ", 8, 9), (" + US + ", 9, 10), (" + GB + ", 1, 1)",
                "insert into T_INT_FORMATLOCALE select " + GLOBAL + ", case FFORMATID when 1 then 21 when 4 then 24 when 6 then 26"
                        + " when 7 then 27 when 8 then 28 else FFORMATID end, FORDERSEQ from T_INT_FORMATLOCALE where FPLANID = " + US
                        + " and FFORMATID <> 10");
        save("bd_currency", "id", 8001L);
        for (long id : new long[]{US, GB, 777L}) {
            save("inte_programme", "id", id, "number", "p" + id, "isdefault", false, "democurrency", 8001L);
        }
    }

    /**
     * A null plan saves no row. An empty plan saves a custom row pointing at US, and any other
     * plan saves a row pointing at that id. row holds field and value pairs that are set before
     * the row is saved again.
     */
    private Map<String, Object> format(long user, String plan, Object... row) {
        if (plan != null) {
            DynamicObject cfg = save("inte_formatcfg", "user", user, "iscustom", plan.isEmpty(), "plan", plan.isEmpty() ? US : Long.valueOf(plan));
            for (int i = 0; i < row.length; i += 2) {
                cfg.set((String) row[i], row[i + 1]);
            }
            Store.save(cfg);
        }
        // Cleared so each read starts with no thread-local values left from setup or an earlier
        // call.
        ThreadLocals.clear();
        return service.getUserFormat(user);
    }

    private static String show(Map<String, Object> format) {
        Map<?, ?> time = (Map<?, ?>) format.get("timeFormat");
        Map<?, ?> number = (Map<?, ?>) format.get("numberFormat");
        Map<?, ?> currency = (Map<?, ?>) format.get("currencyFormat");
        return String.join("|", format.get("locale").toString(), format.get("dateFormat").toString(),
                time.get("timeFormat") + " " + time.get("am") + "/" + time.get("pm"), number.get("numGroupFormat") + " "
                        + number.get("numSeparator") + number.get("decimalPoint") + " " + number.get("negativeFormat"),
                currency.get("currPosFormat") + " " + currency.get("negativeFormat") + " " + currency.get("demoCurrency"));
    }

    @Test
    void userFormatFollowsTheChain() {
        // The custom row is normalised: date yyyy.mm.dd becomes yyyy.MM.dd, time HH.MM becomes
        // HH.mm, and group 1,2345,6789 becomes #,####,####.
        assertEquals("p" + US + "|yyyy.MM.dd|HH.mm am/pm|#,####,#### b. -,|$, $-, USD", show(format(2L, "",
                "dateformat", "yyyy.mm.dd", "timeformat", "HH.MM", "amsign", "am", "pmsign", "pm", "numgroupformat",
                "1,2345,6789", "numseparator", "b", "decimalpoint", ".", "negativeformat", "-,", "currposformat", "$,",
                "currnegformat", "$-,", "democurrency", "USD")));
        // US has date entries 1 (order 1) and 10 (order 2), and the result uses entry 1's
        // MM/dd/yyyy. Base 123,456,789.00 gives group ###,###,### with a comma separator and a dot
        // decimal point.
        assertEquals("p" + US + "|MM/dd/yyyy|hh:mm:ss a AM/PM|###,###,### ,. (,)|$, ($,) 8001", show(format(3L, "" + US)));
        // Programme 777 has no links of its own and shows GLOBAL's entries: dd.mm.yyyy becomes
        // dd.MM.yyyy, and the space separator of 123 456 789,00 shows as b.
        assertEquals("p777|dd.MM.yyyy|hh:mm:ss a AM/PM|###,###,### b, -,|,€ -,€ 8001", show(format(4L, "777")));
        assertEquals("p" + GB + "|yyyy/M/d|HH:mm:ss 上午/下午|###,###,### ,. -,|¥, ¥-, 8001", show(format(5L, "" + GB)));
        save("bd_country", "id", 7001L);
        save("inte_countryconfig", "country", 7001L, "name", "regionalformat", "config", Store.find("inte_programme", US));
        save("bos_user", "id", 6L, "country", 7001L);
        // User 6 has no format row, so the US programme comes through the country. The first 30
        // characters are p, 18 digits, a pipe and MM/dd/yyyy.
        assertEquals("p" + US + "|MM/dd/yyyy", show(format(6L, null)).substring(0, 30));
    }

    @Test
    void defaultProgrammeIsCreatedOnceAndGivesGetFormat() {
        save("bd_currency", "id", 1L);
        // With no row and no country programme, user 7 gets a default programme with locale zh-CN
        // and the entries GLOBAL has; getFormat(0L) then returns the same.
        assertEquals("zh-CN|dd.MM.yyyy|hh:mm:ss a AM/PM|###,###,### b, -,|,€ -,€ 1", show(format(7L, null)));
        assertEquals("zh-CN|dd.MM.yyyy|hh:mm:ss a AM/PM|###,###,### b, -,|,€ -,€ 1", show(service.getFormat(0L)));
        // Three programmes were seeded, so the reads above created exactly one.
        assertEquals(4, Store.query("inte_programme", null, null).size());
        assertEquals("777", service.getFormat(777L).get("locale").toString().substring(1));
        assertTrue(service.getFormat(12345L).isEmpty());
    }

    @Test
    void formFormatGivesPrefixesAndSuffixes() {
        format(4L, "777");
        Map<String, Object> form = service.getUserFormFormat(4L);
        // The form format splits negativeFormat -, at the comma into prefix - and an empty suffix;
        // the TreeMap fixes key order for the string compare.
        assertEquals("{decimalPoint=,, negPrefix=-, negSuffix=, numGroupFormat=###,###,###, numSeparator= , zeroShow=0}",
                new TreeMap<>((Map<?, ?>) form.get("numberFormat")).toString());
        Map<?, ?> currency = (Map<?, ?>) form.get("currencyFormat");
        // ,€ splits into an empty prefix and a € suffix, and -,€ into - and €. The separator stays
        // a space here.
        assertEquals("/€/-/€/ ", currency.get("posPrefix") + "/" + currency.get("posSuffix") + "/" + currency.get("negPrefix")
                + "/" + currency.get("negSuffix") + "/" + currency.get("numSeparator"));
        assertEquals("p777", form.get("locale"));
    }
}
