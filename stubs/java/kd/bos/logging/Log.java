// Stand-in for the platform class kd.bos.logging.Log: a named logger; "{}" placeholders are filled in order and a
// trailing Throwable is printed with its stack trace.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    void error(Throwable t);
}
