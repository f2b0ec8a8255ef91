package com.cynotro.rf.code.Util.Analytics;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes a crash as its thread, the exception and the frame it was thrown from.
 */
public class AnalyticsExceptionParser implements ExceptionParser {
	@Override
	public String getDescription(String threadName, Throwable throwable) {
		StackTraceElement[] trace = throwable.getStackTrace();
		// Only the top frame is included; an empty trace leaves out the "at" part.
		return "Thread: " + threadName + ", Exception: " + throwable
				+ (trace.length > 0 ? ", at " + trace[0] : "");
	}
}
