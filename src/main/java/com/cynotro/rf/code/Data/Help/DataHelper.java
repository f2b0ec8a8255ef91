package com.cynotro.rf.code.Data.Help;

import com.cynotro.rf.code.Data.XML.DataManager;

/**
 * External storage check; the states come from DataManager's own check.
 */
public class DataHelper {
	public static enum ExtStorageState {
		AVAILABLE_WRITEABLE,
		AVAILABLE_READONLY,
		NOT_AVAILABLE
	}

	public static ExtStorageState getExtStorageState() {
		// Mapped by name, so both enums must keep the same constant names; a name missing here
		// throws.
		return ExtStorageState.valueOf(DataManager.getExtStorageState().name());
	}
}
