// Stand-in for the platform class kd.bos.exception.KDException: an unchecked exception whose message is its error code's message with the args put in.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args));
    }
}
