/*
 * Gregorian calendar service, held as a lazy singleton. Its dates already are LocalDate, so
 * conversion to and from LocalDate returns or casts the same object, and formatting uses
 * LocalDate's own ISO text.
 */
package kd.bos.inte.service.chrono.service.impl;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;

import kd.bos.inte.service.chrono.service.IChronoLocalDateService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 公历
 *
 */
public class GregorianDateServiceImpl implements IChronoLocalDateService {

    private static final Log logger = LogFactory.getLog(GregorianDateServiceImpl.class);

    private GregorianDateServiceImpl() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created once and lazily, with thread safety from JVM class initialisation.
     */
    private static class SingletonInstance {
        private static final IChronoLocalDateService INSTANCE = new GregorianDateServiceImpl();
    }

    public static IChronoLocalDateService getInstance() {
        return GregorianDateServiceImpl.SingletonInstance.INSTANCE;
    }

    @Override
    public ChronoLocalDate getDateByString(String dateString) {
        int year;
        int month;
        int dayOfMonth;
        try {
            logger.info("将日期字符串转为公历日期，入参：{}", dateString);
            // A null input, fewer than three parts or a non-numeric part all become
            // IllegalArgumentException. A leading minus sign on the year yields an empty first
            // part and fails too, and parts beyond the third are ignored.
            String[] dateAttrs = dateString.split("-");
            year = Integer.parseInt(dateAttrs[0]);
            month = Integer.parseInt(dateAttrs[1]);
            dayOfMonth = Integer.parseInt(dateAttrs[2]);
        } catch (Exception e) {
            logger.info("将日期字符串转为公历日期出现异常，异常原因：{}", e.getMessage(), e);
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_MSG.loadKDString(), e);
        }
        // An out-of-range value such as month 13 parses fine and is rejected here by LocalDate.of
        // with DateTimeException, which the catch above does not wrap.
        return LocalDate.of(year, month, dayOfMonth);
    }

    @Override
    public ChronoLocalDate getDateByLocalDate(LocalDate localDate) {
        return localDate;
    }

    @Override
    public LocalDate getLocalDate(ChronoLocalDate date) {
        // The cast requires the argument to be a LocalDate; any other chronology's date throws
        // ClassCastException.
        return (LocalDate) date;
    }

    @Override
    public String toDateString(ChronoLocalDate date) {
        LocalDate localDate = (LocalDate) date;
        return localDate.toString();
    }
}
