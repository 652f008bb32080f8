/*
 * Hijrah calendar service, held as a lazy singleton like the other implementations. It parses
 * "year-month-day" as Hijrah fields and converts from LocalDate with HijrahDate.from, while
 * conversion back to LocalDate and formatting use the interface defaults.
 */
package kd.bos.inte.service.chrono.service.impl;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.HijrahDate;

import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 伊斯兰历
 *
 */
public class HijrahDateServiceImpl implements IChronoLocalDateService {

    private static final Log logger = LogFactory.getLog(HijrahDateServiceImpl.class);

    private HijrahDateServiceImpl() {
    }

    private static class SingletonInstance {
        private static final IChronoLocalDateService INSTANCE = new HijrahDateServiceImpl();
    }

    public static IChronoLocalDateService getInstance() {
        return HijrahDateServiceImpl.SingletonInstance.INSTANCE;
    }

    @Override
    public ChronoLocalDate getDateByString(String dateString) {
        int prolepticYear;
        int month;
        int dayOfMonth;
        try {
            logger.info("将日期字符串转为标准伊斯兰历日期，入参：{}", dateString);
            String[] dateAttrs = dateString.split("-");
            prolepticYear = Integer.parseInt(dateAttrs[0]);
            month = Integer.parseInt(dateAttrs[1]);
            dayOfMonth = Integer.parseInt(dateAttrs[2]);
        } catch (Exception e) {
            logger.info("将日期字符串转为标准伊斯兰历日期出现异常，异常原因：{}", e.getMessage(), e);
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_MSG.loadKDString(), e);
        }
        // The numbers are Hijrah fields, not Gregorian ones, so "1445-01-01" means the first day
        // of Hijrah year 1445. A value outside the supported Hijrah range throws DateTimeException
        // here, outside the catch, so it is not wrapped.
        return HijrahDate.of(prolepticYear, month, dayOfMonth);
    }

    @Override
    public ChronoLocalDate getDateByLocalDate(LocalDate localDate) {
        return HijrahDate.from(localDate);
    }
}
