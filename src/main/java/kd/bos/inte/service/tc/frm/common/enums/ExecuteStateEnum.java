/*
 * Why a words-framework request failed: its code and description.
 */
package kd.bos.inte.service.tc.frm.common.enums;

/**
 * Failure reasons, each with a fixed code kept as text; the codes run 1001 to 1003 in declaration
 * order.
 */
public enum ExecuteStateEnum {
    REQUEST_NULL("1001", "request is empty"),
    RESOURCE_NULL("1002", "request has no resource"),
    EXECUTION_FAIL("1003", "execution failed");

    /**
     * The code is a String, not a number, so compare it with equals rather than with ==.
     */
    private final String code;
    private final String description;

    ExecuteStateEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
