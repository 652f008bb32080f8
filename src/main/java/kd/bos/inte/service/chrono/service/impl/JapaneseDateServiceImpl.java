/*
 * Japanese calendar service whose text form starts with an era name. It parses "era
 * year-month-day" into a JapaneseDate, and its toDateString writes the era, a space and the padded
 * year-month-day, the same shape the parser splits. Conversion from LocalDate uses
 * JapaneseDate.from, and the reverse uses the interface default epoch-day path.
 */
package kd.bos.inte.service.chrono.service.impl;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Era;
import java.time.chrono.JapaneseDate;
import java.time.chrono.JapaneseEra;
import java.time.temporal.ChronoField;

import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日本和歷
 *
 */
public class JapaneseDateServiceImpl implements IChronoLocalDateService {

    private static final Log logger = LogFactory.getLog(JapaneseDateServiceImpl.class);

    private JapaneseDateServiceImpl() {
    }

    private static class SingletonInstance {
        private static final IChronoLocalDateService INSTANCE = new JapaneseDateServiceImpl();
    }

    public static IChronoLocalDateService getInstance() {
        return JapaneseDateServiceImpl.SingletonInstance.INSTANCE;
    }

    @Override
    public ChronoLocalDate getDateByString(String dateString) {
        JapaneseEra era;
        int yearOfEra;
        int month;
        int dayOfMonth;
        try {
            logger.info("将日期字符串转为日本和历日期，入参：{}", dateString);
            // Splitting on either a space or a hyphen gives four parts for input such as "Heisei
            // 5-03-07": era, year of era, month and day. An unknown era name makes
            // JapaneseEra.valueOf throw, and that is wrapped like any other parse failure.
            String[] dateAttrs = dateString.split("[ \\-]");
            era = JapaneseEra.valueOf(dateAttrs[0]);
            yearOfEra = Integer.parseInt(dateAttrs[1]);
            month = Integer.parseInt(dateAttrs[2]);
            dayOfMonth = Integer.parseInt(dateAttrs[3]);
        } catch (Exception e) {
            logger.info("将日期字符串转为日本和历日期出现异常，异常原因：{}", e.getMessage(), e);
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_MSG.loadKDString(), e);
        }

        // A year of era past the end of its era, or a day before the era began, is rejected here
        // with DateTimeException, outside the catch.
        return JapaneseDate.of(era, yearOfEra, month, dayOfMonth);
    }

    @Override
    public ChronoLocalDate getDateByLocalDate(LocalDate localDate) {
        return JapaneseDate.from(localDate);
    }

    @Override
    public String toDateString(ChronoLocalDate date) {
        Era era = date.getEra();
        long year = date.getLong(ChronoField.YEAR_OF_ERA);
        long month = date.getLong(ChronoField.MONTH_OF_YEAR);
        long day = date.getLong(ChronoField.DAY_OF_MONTH);
        // Month and day are zero-padded but the year of era is not, so Heisei year 5, month 3, day
        // 7 prints as "Heisei 5-03-07".
        return era + " " + year + (month < 10 ? "-0" : "-") + month + (day < 10 ? "-0" : "-") + day;
    }
}
