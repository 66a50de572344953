/*
 * Static logging facade that forwards calls to the replaceable logger field; setting that field to
 * null silences all output and metrics. The default implementation sends each message to the
 * java.util.logging logger named CymeRen, mapping debug, info2, warn and error to FINE, INFO,
 * WARNING and SEVERE.
 */
package app.transport.connect;

import app.common.util.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public class WhisperLogger {

    /**
     * The methods take the tag first and the message second, whatever the parameter names say.
     */
    public static interface Logger2 {
        public static interface LogContext {}

        public static enum LogEvent {
            COUNTER, START_TIMER, STOP_TIMER, REMOVE_TIMER, ADD_TIMER, RECORD
        }

        LogContext currentContext();

        void debug(String message, String format, Throwable throwable);

        void error(String string, String message, Throwable throwable);

        void info2(String string, String message, Throwable throwable);

        void warn(String message, String format, Throwable throwable);

        /**
         * Receives the value as a double; the timing callers pass microsecond differences as long,
         * widened here.
         */
        void logMetric(LogContext logContext, String metricName, LogEvent logEvent, double value);
    }

    /**
     * Volatile so a replacement logger set on one thread is seen by the others. The default writes
     * to java.util.logging under "CymeRen" and drops metrics.
     */
    public static volatile Logger2 logger = new Logger2() {

        @Override
        public LogContext currentContext() {
            // The default logger has no context, so currentContext returns null unless a
            // replacement supplies one.
            return null;
        }

        // The default logger drops metrics; a replacement must implement this to record them.
        @Override
        public void logMetric(LogContext logContext, String metricName, LogEvent logEvent, double value) {}

        // Joins tag and message as "tag - message"; with a throwable, a newline and its stack
        // trace follow. Example: debug("Net", "up", null) logs "Net - up" at FINE.
        public final String formatMessage(String message, String format, Throwable t) {
            String formattedMsg;

            // The stack trace is printed through pw into sw, and pw is flushed so the trace is in
            // sw before sw is read.
            if (t != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw  = new PrintWriter(sw);

                sw.write(message);
                sw.write(" - ");
                sw.write(format);
                sw.write("\n");
                t.printStackTrace(pw);

                pw.flush();
                formattedMsg = sw.toString();
            } else {
                formattedMsg = CommonUtils.concatThreeStrings(message, " - ", format);
            }

            return formattedMsg;
        }

        @Override
        public void warn(String message, String format, Throwable t) {
            Logger lg = Logger.getLogger("CymeRen");
            lg.warning(formatMessage(message, format, t));
        }

        @Override
        public void info2(String message, String format, Throwable t) {
            Logger lg = Logger.getLogger("CymeRen");
            lg.info(formatMessage(message, format, t));
        }

        @Override
        public void error(String message, String format, Throwable t) {
            Logger lg = Logger.getLogger("CymeRen");
            lg.severe(formatMessage(message, format, t));
        }

        @Override
        public void debug(String message, String format, Throwable t) {
            Logger lg = Logger.getLogger("CymeRen");
            lg.fine(formatMessage(message, format, t));
        }

    };

    public static Logger2.LogContext currentContext() {
        return logger != null ? logger.currentContext() : null;
    }

    public static void debug(final String tag, final String message, final Throwable exception) {
        if (logger != null) {
            logger.debug(tag, message, exception);
        }
    }

    public static void error(final String tag, final String message, final Throwable exception) {
        if (logger != null) {
            logger.error(tag, message, exception);
        }
    }

    /**
     * info3 forwards to the logger's info2, so the default logger writes it at INFO.
     */
    public static void info3(final String tag, final String message, final Throwable exception) {
        if (logger != null) {
            logger.info2(tag, message, exception);
        }
    }

    public static void logMetric(Logger2.LogContext logContext, String metricName, Logger2.LogEvent logEvent,
                                 double value) {

        // Metrics with an empty name or containing "amzn.reg" are not logged.
        if (metricName == null || metricName.length() == 0 || metricName.contains("amzn.reg")) {
            return;
        }
        if (logger != null) {
            logger.logMetric(logContext, metricName, logEvent, value);
        }
    }

    public static void warn(final String tag, final String message, final Throwable exception) {
        if (logger != null) {
            logger.warn(tag, message, exception);
        }
    }

}
