/*
 * Builds the item boards for the edit and gallery screens. It picks a board class by type code,
 * hands it the tray and the tray's handle, makes it fill its parent and records a strip 70 units
 * high along the bottom of the screen size reported by ViewHelper.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.GalleryActivity;

public class ItemBoardFactory {

	/**
	 * Type codes accepted by Create.
	 */
	static public final int IB_MAIN       = 1;
	static public final int IB_WORKSPACE  = 2;
	static public final int IB_OBJECTS  = 3;
	static public final int IB_EFFECTS  = 4;

	/**
	 * Only the static creators are used; the protected constructor keeps other callers from making
	 * instances.
	 */
	protected ItemBoardFactory()
	{
	}

	/**
	 * Any type other than IB_MAIN, IB_WORKSPACE and IB_OBJECTS (IB_EFFECTS too) leaves itemBoard
	 * null, and the setLayoutParams call that follows then throws.
	 */
	static public ItemBoard Create(int type, EditActivity context, SlidingTray inst)
	{
		int width = (int) ViewHelper.GetScreenSize().x;
		int height = (int) ViewHelper.GetScreenSize().y;

		ItemBoard itemBoard = null;

		switch(type){
			case IB_MAIN:
				itemBoard = new ItemBoard(context, inst, inst.getHandle());
				break;
			case IB_WORKSPACE:
				itemBoard = new ItemBoardWorkspace(context, inst, inst.getHandle());
				break;
			case IB_OBJECTS:
				itemBoard = new ItemBoardObjects(context, inst, inst.getHandle());
				break;
            default:
                break;

		}

		itemBoard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// On a 1080x1920 screen the rect becomes (0, 1850, 1080, 1920).
		itemBoard.setBoundingRect(0, height - 70, width, height);

		return itemBoard;
	}

	/**
	 * Same setup as Create, but it takes no type code and builds a gallery board each time.
	 */
	static public ItemBoardGallery CreateGallery(GalleryActivity context, SlidingTray inst)
	{
		int width = (int) ViewHelper.GetScreenSize().x;
		int height = (int) ViewHelper.GetScreenSize().y;

		ItemBoardGallery itemBoard = null;

		itemBoard = new ItemBoardGallery(context, inst, inst.getHandle());

		itemBoard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		itemBoard.setBoundingRect(0, height - 70, width, height);

		return itemBoard;
	}
}
