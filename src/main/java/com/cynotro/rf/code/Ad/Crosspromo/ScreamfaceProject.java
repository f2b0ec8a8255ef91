package com.cynotro.rf.code.Ad.Crosspromo;

/**
 * A bundled sample: two drawables of a face (mouth closed, mouth open) and the sound it plays.
 */
public class ScreamfaceProject {
	/**
	 * Holds only the name. PreviewHelper looks it up at play time, so an unknown name shows only
	 * then.
	 */
	public static class SoundData {
		private final String mp3ResName;

		public SoundData(String mp3ResName) {
			this.mp3ResName = mp3ResName;
		}

		/**
		 * The name of the raw resource that holds the sound.
		 */
		public String getMp3ResName() {
			return mp3ResName;
		}
	}

	/**
	 * Drawable names from the "left" and "right" attributes. Each is null when its attribute is
	 * missing.
	 */
	private final String pathLeftSmileCrop;
	private final String pathRightSmileCrop;
	private final SoundData soundData;

	public ScreamfaceProject(String pathLeftSmileCrop, String pathRightSmileCrop, SoundData soundData) {
		this.pathLeftSmileCrop = pathLeftSmileCrop;
		this.pathRightSmileCrop = pathRightSmileCrop;
		this.soundData = soundData;
	}

	public String getPathLeftSmileCrop() {
		return pathLeftSmileCrop;
	}

	public String getPathRightSmileCrop() {
		return pathRightSmileCrop;
	}

	public SoundData getSoundData() {
		return soundData;
	}
}
