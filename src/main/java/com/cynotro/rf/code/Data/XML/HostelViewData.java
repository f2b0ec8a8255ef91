/*
 * A plain holder for one saved project, filled in one call; its fields stay public and can be
 * changed afterwards.
 */
package com.cynotro.rf.code.Data.XML;

import com.cynotro.rf.code.HostelView.HostelView;

import java.util.ArrayList;

/**
 * One saved project: its background, rotation, id and stickers.
 */
public class HostelViewData {
	public HostelView.WORKSPACE_TYPE wstype;
	public String backgroundFilePath;
	public String paintDataFilePath;
	public HostelView.ROTATE rotate;
	public int id;
	public ArrayList<HostelObjectData> objects;
	public int formatVersion;
	public String croppedFilePath;

	public HostelViewData(HostelView.WORKSPACE_TYPE wstype, String backgroundFilePath, String paintDataFilePath,
			HostelView.ROTATE rotate, int id, ArrayList<HostelObjectData> objects, int formatVersion, String croppedFilePath) {
		this.wstype = wstype;
		this.backgroundFilePath = backgroundFilePath;
		this.paintDataFilePath = paintDataFilePath;
		this.rotate = rotate;
		this.id = id;
		// A null list becomes an empty one, so code that walks the stickers needs no null check.
		this.objects = objects == null ? new ArrayList<HostelObjectData>() : objects;
		this.formatVersion = formatVersion;
		this.croppedFilePath = croppedFilePath;
	}
}
