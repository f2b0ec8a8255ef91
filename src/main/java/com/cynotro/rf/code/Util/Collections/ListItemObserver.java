package com.cynotro.rf.code.Util.Collections;

/**
 * Told when an item's preview changes.
 */
public interface ListItemObserver {
	/**
	 * Called on the main thread after the item's thumbnail has been replaced.
	 */
	void previewUpdated(ListItem item);
}
