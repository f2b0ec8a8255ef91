package com.cynotro.rf.code.Util;

import java.lang.reflect.Method;

/**
 * Reports bitmap memory to the old Dalvik runtime's external allocation counter, found by
 * reflection. Runtimes without that counter (Android 3 and later) ignore the calls.
 */
public class VMRuntimeHack {
	private Object runtime;
	private Method trackAllocation;
	private Method trackFree;

	public VMRuntimeHack() {
		try {
			Class<?> cl = Class.forName("dalvik.system.VMRuntime");
			runtime = cl.getMethod("getRuntime").invoke(null);
			trackAllocation = cl.getMethod("trackExternalAllocation", long.class);
			trackFree = cl.getMethod("trackExternalFree", long.class);
		} catch (Throwable t) {
			// Any failed lookup leaves runtime null, and every later call then returns false.
			runtime = null;
		}
	}

	public boolean trackAlloc(long size) {
		return call(trackAllocation, size);
	}

	public boolean trackFree(long size) {
		return call(trackFree, size);
	}

	private boolean call(Method method, long size) {
		if (runtime == null) {
			return false;
		}
		try {
			Object result = method.invoke(runtime, size);
			// A method that returns nothing counts as success.
			return result instanceof Boolean ? (Boolean) result : true;
		} catch (Throwable t) {
			// A failing call returns false instead of throwing.
			return false;
		}
	}
}
