// Stand-in for the platform class kd.bos.logging.LogFactory: gives loggers that write to standard error.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getName());
    }

    private static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        public void info(String msg) {
            write("INFO", msg);
        }

        public void info(String format, Object... args) {
            write("INFO", format, args);
        }

        public void warn(String msg) {
            write("WARN", msg);
        }

        public void error(String msg) {
            write("ERROR", msg);
        }

        public void error(String msg, Throwable t) {
            write("ERROR", msg, t);
        }

        public void error(String format, Object... args) {
            write("ERROR", format, args);
        }

        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), t);
        }

        private void write(String level, String format, Object... args) {
            int n = args.length;
            Throwable t = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[--n] : null;
            StringBuilder text = new StringBuilder(String.valueOf(format));
            for (int i = 0, at = 0; i < n && (at = text.indexOf("{}", at)) >= 0; i++) {
                String value = String.valueOf(args[i]);
                text.replace(at, at + 2, value);
                at += value.length();
            }
            synchronized (System.err) {
                System.err.println(level + " " + name + " - " + text);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }
    }
}
