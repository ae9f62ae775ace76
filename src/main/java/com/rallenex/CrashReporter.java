/*
 * Logs the class of each uncaught exception. For anything but RestartException it also appends the
 * stack trace and uploads the log to the EXTURL setting. Every exception is then passed to the
 * previous default handler.
 */
package com.rallenex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashReporter.class.getSimpleName();

	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashReporter() {
		// This captures whatever handler is the default at construction, so the object must be
		// built before being installed.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
    public void uncaughtException(Thread thread, Throwable ex) {
		
		AppLog.instance.appendLog(TAG, "Exception: " + ex.getClass().getSimpleName());
        if (!(ex instanceof RestartException)) {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
        
            AppLog.instance.appendLog(TAG, stacktrace);
            AppLog.instance.uploadLogHttpClient(RallenexApplication.settings.getParameter("EXTURL"));
        }
        defaultHandler.uncaughtException(thread, ex);    	
	}
}
