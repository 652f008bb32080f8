/*
 * The calendars that convertDate converts between; the numbers are the keys of ChronoLocalDateServiceEnum.
 */
package kd.bos.inte.api.enums;

public enum ChronoLocalDateType {
    GREGORIAN("gregorian"), HIJRI("hijri"), BUDDHIST("buddhist"), JAPANESE("japanese");

    private final String number;

    ChronoLocalDateType(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
