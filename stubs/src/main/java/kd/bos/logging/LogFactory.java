/*
 * Stand-in for the host platform's log factory: warnings and errors go to standard error, info
 * only when the system property standin.log is set.
 */
package kd.bos.logging;

/**
 * Builds loggers that print to standard error, filling each "{}" with the next argument in turn
 * and printing the stack trace of a trailing Throwable only when no placeholder consumed it.
 */
public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return new Log() {
            private void write(String level, String message, Object... args) {
                if ("INFO".equals(level) && System.getProperty("standin.log") == null) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int next = 0;
                String rest = String.valueOf(message);
                int at;
                while ((at = rest.indexOf("{}")) >= 0 && args != null && next < args.length) {
                    text.append(rest, 0, at).append(args[next++]);
                    rest = rest.substring(at + 2);
                }
                System.err.println(level + " " + owner.getSimpleName() + ": " + text.append(rest));
                if (args != null && args.length > next && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }

            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            public void error(String message, Throwable error) {
                write("ERROR", message, error);
            }

            public void error(Throwable error) {
                write("ERROR", String.valueOf(error), error);
            }
        };
    }
}
