package com.cynotro.rf.code.Data.XML;

import com.cynotro.rf.code.AppController.Layers.Layer;

/**
 * One saved sticker: the drawable it shows, where its corners lie on the image (left-top,
 * right-top, right-bottom, left-bottom, as x,y pairs), and its look.
 */
public class HostelObjectData {
	public String resName;
	public Layer.Type layerType;
	public float[] corners;
	/**
	 * 0..255, as passed to Paint.setAlpha.
	 */
	public int alpha;
	/**
	 * 0..180 per channel, with 90 meaning unchanged, as in HostelObject.Hue.
	 */
	public int hueRed;
	public int hueGreen;
	public int hueBlue;
	public boolean flipped;
	public boolean demo;
	public String amazonASIN;
}
