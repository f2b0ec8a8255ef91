package com.cynotro.rf.code.Data.Content;

/**
 * The sticker groups and the group the editor shows now.
 */
public class ObjectDataHelper {
	public static enum ObjectDataGroup { ZOMBIE, MASKS, EVIL, WEAPON, BODY, HOLIDAY, ALIENS }

	/**
	 * Static and not saved, so each new process starts on MASKS again.
	 */
	private static ObjectDataGroup currentObjectDataGroup = ObjectDataGroup.MASKS;

	public static ObjectDataGroup getCurrentObjectDataGroup() {
		return currentObjectDataGroup;
	}

	public static void setCurrentObjectDataGroup(ObjectDataGroup group) {
		currentObjectDataGroup = group;
	}
}
