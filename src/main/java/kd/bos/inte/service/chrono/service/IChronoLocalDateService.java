/*
 * Contract for converting between a text date, java.time.LocalDate and one calendar's
 * ChronoLocalDate. Implementers must supply parsing and conversion from LocalDate, while the
 * reverse conversion and formatting have default versions built on the epoch day and the
 * year-of-era fields.
 */
package kd.bos.inte.service.chrono.service;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.temporal.ChronoField;

import kd.bos.bundle.util.MultiLangEnumBridge;

/**
 * 历法接口
 *
 */
public interface IChronoLocalDateService {

    /**
     * 输入的日期格式不正确
     */
    MultiLangEnumBridge ILLEGAL_ARGUMENT_MSG = new MultiLangEnumBridge("输入的日期格式不正确。", "ChronoLocalDateService_0", "bos-mservice-int");

    /**
     * 将字符串转为当前接口实现类表示的日期
     *
     * @param ymd  年-月-日
     * @return  日期
     */
    ChronoLocalDate getDateByString(String ymd);

    /**
     * 将标准公历日期（java.time.LocalDate）转为当前接口实现类表示的日期
     *
     * @param localDate  标准公历日期
     * @return  日期
     */
    ChronoLocalDate getDateByLocalDate(LocalDate localDate);

    /**
     * 将当前接口实现类表示的日期转为标准公历日期（java.time.LocalDate）
     *
     * @param date  日期
     * @return  标准公历日期
     */
    default LocalDate getLocalDate(ChronoLocalDate date) {
        // The epoch day counts the same day in every ISO-based chronology, so this works for any
        // of them; a Thai Buddhist date maps back to the LocalDate of that same day.
        return LocalDate.ofEpochDay(date.toEpochDay());
    }

    /**
     * 将当前接口实现类表示的日期转为字符串
     *
     * @param date  日期
     * @return 日期字符串 1992-01-03
     */
    default String toDateString(ChronoLocalDate date) {
        long year = date.getLong(ChronoField.YEAR_OF_ERA);
        long month = date.getLong(ChronoField.MONTH_OF_YEAR);
        long day = date.getLong(ChronoField.DAY_OF_MONTH);
        // Only month and day are zero-padded, so year 5, month 3, day 7 gives "5-03-07".
        return year + (month < 10 ? "-0" : "-") + month + (day < 10 ? "-0" : "-") + day;
    }
}
