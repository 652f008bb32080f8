/*
 * Thai Buddhist calendar service, held as a lazy singleton. It reads "year-month-day" with the
 * year counted in the Buddhist era and converts from LocalDate with ThaiBuddhistDate.from, relying
 * on the interface defaults for conversion back and for formatting.
 */
package kd.bos.inte.service.chrono.service.impl;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.ThaiBuddhistDate;

import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 泰国佛历日期接口实现
 *
 */
public class ThaiBuddhistDateServiceImpl implements IChronoLocalDateService {

    private static final Log logger = LogFactory.getLog(ThaiBuddhistDateServiceImpl.class);

    private ThaiBuddhistDateServiceImpl() {
    }

    private static class SingletonInstance {
        private static final IChronoLocalDateService INSTANCE = new ThaiBuddhistDateServiceImpl();
    }

    public static IChronoLocalDateService getInstance() {
        return ThaiBuddhistDateServiceImpl.SingletonInstance.INSTANCE;
    }

    @Override
    public ChronoLocalDate getDateByString(String dateString) {
        int prolepticYear;
        int month;
        int dayOfMonth;
        try {
            logger.info("将日期字符串转为泰国佛历日期，入参：{}", dateString);
            String[] dateAttrs = dateString.split("-");
            prolepticYear = Integer.parseInt(dateAttrs[0]);
            month = Integer.parseInt(dateAttrs[1]);
            dayOfMonth = Integer.parseInt(dateAttrs[2]);
        } catch (Exception e) {
            logger.info("将日期字符串转为泰国佛历日期出现异常，异常原因：{}", e.getMessage(), e);
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_MSG.loadKDString(), e);
        }
        // This calendar keeps Gregorian months and days and shifts the year by 543, so
        // "2567-03-07" is the same day as Gregorian 2024-03-07, and the default toDateString
        // prints 2567 again.
        return ThaiBuddhistDate.of(prolepticYear, month, dayOfMonth);
    }

    @Override
    public ChronoLocalDate getDateByLocalDate(LocalDate localDate) {
        return ThaiBuddhistDate.from(localDate);
    }
}
