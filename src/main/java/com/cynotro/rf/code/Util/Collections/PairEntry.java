/*
 * Holds one key and one value fixed at construction; equals is not overridden, so pairs compare by
 * identity.
 */
package com.cynotro.rf.code.Util.Collections;

/**
 * A key and its value.
 */
public class PairEntry<K, V> {
	private final K key;
	private final V value;

	public PairEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
