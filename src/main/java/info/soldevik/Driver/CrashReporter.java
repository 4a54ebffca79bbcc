/*
 * Acts as an uncaught-exception handler. On the first crash it turns the stack trace into a string
 * and sends it to a service inside this package. Every crash is then passed on to the handler that
 * was the default when this reporter was built.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashReporter implements Thread.UncaughtExceptionHandler
{
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private boolean reportPending = true;

    CrashReporter(Context ctx)
    {
        context = ctx;
        // Captured once here, and every crash is forwarded to it after any reporting.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void reportCrash(Throwable th, final int code)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        
        // The payload is the code, an ampersand, then the trace, so a crash reported with code 0
        // starts with "0&".
        sendCrashReport(code + "&" + sw.toString());
    }

    public void sendCrashReport(String stacktrace)
    {
        Intent intent = new Intent("info.soldevik.Driver.intent.ERROR");
        // Limiting the intent to this package keeps it from resolving to another app's service.
        intent.setPackage(context.getPackageName());
        intent.putExtra("stacktrace", stacktrace);
        context.startService(intent);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // only the first crash is reported
        if (reportPending)
        {
            // Any failure while reporting is swallowed, so the default handler below still runs.
            try { reportCrash(ex, 0); } catch(Exception e) { }
            reportPending = false;
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
