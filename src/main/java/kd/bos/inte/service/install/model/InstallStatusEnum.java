/*
 * Pairs each install status with a text code and a numeric-string value, and maps a code back to
 * its constant.
 */
package kd.bos.inte.service.install.model;

public enum InstallStatusEnum {

    UNINSTALL("unprocess","1"),
    INSTALLING("processing","2"),
    SUCCESS("success","3"),
    DEFAULT("default","0");
    private final String code;
    private final String value;

    public String getCode() {
        return code;
    }
    public String getValue() {
        return value;
    }

    InstallStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Scans the constants in declaration order; an unknown or null code returns null, so callers
     * must check the result before using it.
     */
    public static InstallStatusEnum getByCode(String code) {
        for (InstallStatusEnum statusEnum : InstallStatusEnum.values()) {
            if (statusEnum.getCode().equals(code)) {
                return statusEnum;
            }
        }
        return null;
    }



}
