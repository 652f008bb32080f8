/*
 * The length class of an address field; desc() is the value stored in the structure row.
 */
package kd.bos.inte.api.address;

public enum AddressFieldLengthEnum {
    SHORTFIELD("short"), MIDDLEFIELD("middle"), LONGFIELD("long");

    private final String desc;

    AddressFieldLengthEnum(String desc) {
        this.desc = desc;
    }

    public String desc() {
        return desc;
    }
}
