package com.cynotro.rf.code.MainObject.graphic;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sprites by name; each is added as a (name, drawable id) pair.
 */
public class SpriteManager {
	private final Map<String, Sprite> sprites = new LinkedHashMap<String, Sprite>();

	public void add(Pair<String, Integer> sprite) {
		// Sprites are keyed by name only. Adding the same name again replaces the sprite, along
		// with its recorded place.
		sprites.put(sprite.first, new Sprite(sprite.second));
	}

	public Sprite get(Pair<String, Integer> sprite) {
		// Only the name is used for lookup; an unknown name gives null.
		return sprites.get(sprite.first);
	}

	/**
	 * Forgets where every sprite was drawn.
	 */
	public void clearAll() {
		for (Sprite s : sprites.values()) {
			s.clear();
		}
	}
}
