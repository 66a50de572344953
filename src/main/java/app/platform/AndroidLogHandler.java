/*
 * Sends internal logger calls to the Android log under the single tag CymeRen, with the caller's
 * tag put before each message. Debug lines are written only when the host app is debuggable, while
 * warn, info and error lines are always written. Metrics are dropped, and no log context is
 * returned.
 */
package app.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.transport.connect.WhisperLogger.Logger2;
import app.transport.connect.WhisperLogger.Logger2.LogContext;
import app.transport.connect.WhisperLogger.Logger2.LogEvent;

/**   Logger handler class to facilitate the android logger with CymeRenSDK internal logger */
public class AndroidLogHandler implements Logger2 {

    public final boolean debuggable;

    public AndroidLogHandler(Context context){
        // True when the FLAG_DEBUGGABLE bit is set in the application flags; it is read once, when
        // the handler is built.
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    @Override
    public void warn(String tag, String message, Throwable t) {
        Log.w("CymeRen", String.format("%s - %s", tag, message), t);
    }

    @Override
    public void info2(String tag, String message, Throwable t) {
        Log.i("CymeRen", String.format("%s - %s", tag, message), t);

    }

    @Override
    public void error(String tag, String message, Throwable t) {
        Log.e("CymeRen", String.format("%s - %s", tag, message), t);

    }

    @Override
    public void debug(String tag, String message, Throwable t) {
        if (debuggable)
            Log.d("CymeRen", String.format("%s - %s", tag, message), t);

    }

    @Override
    public LogContext currentContext() {
        // Callers get null here, so they must not rely on a context from this handler.
        return null;
    }

    @Override
    public void logMetric(LogContext logContext, String logId, LogEvent logEvent, double value) {

    }
}
