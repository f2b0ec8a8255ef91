/* Stand-in for Google Analytics' ExceptionParser: describes a crash for a report. */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
