// Stand-in for the platform class kd.bos.exception.ErrorCode: an error code and its message (template); only
// the message is read (by KDException).
package kd.bos.exception;

public class ErrorCode {
    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
