/*
 * Resolves a text key to one of four calendar services. Each entry pairs the key, a multi-language
 * display name and the singleton service returned by that calendar's getInstance, so every lookup
 * of one key reaches the same service object. Callers look up an entry with getByNumber and then
 * use getDateService to parse, convert or format dates in that calendar.
 */
package kd.bos.inte.service.chrono;

import java.util.Arrays;

import kd.bos.bundle.util.MultiLangEnumBridge;
import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.inte.service.chrono.service.impl.GregorianDateServiceImpl;
import kd.bos.inte.service.chrono.service.impl.HijrahDateServiceImpl;
import kd.bos.inte.service.chrono.service.impl.JapaneseDateServiceImpl;
import kd.bos.inte.service.chrono.service.impl.ThaiBuddhistDateServiceImpl;

public enum ChronoLocalDateServiceEnum {
    /**
     * 公历
     */
    GREGORIAN("gregorian", new MultiLangEnumBridge("公历", "ChronoLocalDateServiceEnum_0", "bos-mservice-int"), GregorianDateServiceImpl.getInstance()),
    /**
     * 伊斯兰历
     */
    HIJRI("hijri", new MultiLangEnumBridge("伊斯兰历", "ChronoLocalDateServiceEnum_1", "bos-mservice-int"), HijrahDateServiceImpl.getInstance()),
    /**
     * 泰国佛历
     */
    BUDDHIST("buddhist", new MultiLangEnumBridge("泰国佛历", "ChronoLocalDateServiceEnum_2", "bos-mservice-int"), ThaiBuddhistDateServiceImpl.getInstance()),
    /**
     * 日本和历
     */
    JAPANESE("japanese", new MultiLangEnumBridge("日本和历", "ChronoLocalDateServiceEnum_3", "bos-mservice-int"), JapaneseDateServiceImpl.getInstance());

    /**
     * 编号
     */
    private final String number;
    /**
     * 多语言名称
     */
    private final MultiLangEnumBridge multiLangEnumBridge;

    /**
     * 日期方法接口实现类
     */
    private final IChronoLocalDateService dateService;

    ChronoLocalDateServiceEnum(String number, MultiLangEnumBridge multiLangEnumBridge, IChronoLocalDateService dateService) {
        this.number = number;
        this.multiLangEnumBridge = multiLangEnumBridge;
        this.dateService = dateService;
    }

    public String getNumber() {
        return number;
    }

    public MultiLangEnumBridge getMultiLangEnumBridge() {
        return multiLangEnumBridge;
    }

    public IChronoLocalDateService getDateService() {
        return dateService;
    }

    /**
     * Scans the entries in declaration order and compares keys case-sensitively, so "hijri"
     * returns HIJRI but "Hijri" returns null. A null key, or one that matches no entry, also
     * yields null rather than an exception, so callers must check the result before calling
     * getDateService.
     */
    public static ChronoLocalDateServiceEnum getByNumber(String number) {
        return Arrays.stream(ChronoLocalDateServiceEnum.values())
                .filter(e -> number != null && number.equals(e.getNumber()))
                .findFirst()
                .orElse(null);
    }
}
