/* Stand-in for Google Analytics' ExceptionReporter: an uncaught-exception handler that describes
 * the crash with its parser and logs it; nothing is sent. */
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private ExceptionParser parser;

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Tracker.log("crash " + (parser != null ? parser.getDescription(thread.getName(), throwable) : throwable));
    }
}
