package com.cynotro.rf.code.Data.Content;

/**
 * One sticker of the catalogue: its drawable name, its Amazon ASIN ("none" when it has none), and
 * whether it is a demo item and shown highlighted.
 */
public class ObjectDataContent {
	private final String resName;
	private final String amazonASIN;
	private final boolean demo;
	private final boolean highlighted;

	public ObjectDataContent(String resName, String amazonASIN, boolean demo, boolean highlighted) {
		this.resName = resName;
		// A null ASIN is stored as "none", so the getter never returns null.
		this.amazonASIN = amazonASIN == null ? "none" : amazonASIN;
		this.demo = demo;
		this.highlighted = highlighted;
	}

	public String getResName() {
		return resName;
	}

	public String getAmazonASIN() {
		return amazonASIN;
	}

	public boolean isDemo() {
		return demo;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
}
