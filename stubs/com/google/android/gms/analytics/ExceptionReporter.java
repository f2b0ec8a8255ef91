/* Stand-in for Google Analytics' ExceptionReporter: an uncaught-exception handler that describes
 * the crash with its parser, logs it and hands it on to the handler it replaced. */
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler next;
    private ExceptionParser parser;

    public ExceptionReporter(Thread.UncaughtExceptionHandler next) {
        this.next = next;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null
                ? parser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        Tracker.log("crash " + description);
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
