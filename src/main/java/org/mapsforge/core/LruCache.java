package org.mapsforge.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used (LRU) cache. This cache has a fixed maximum capacity and, once it is exceeded, discards the
 * least recently accessed entry.
 * <p>
 * This implementation builds on {@link LinkedHashMap} with access-ordering enabled.
 * 
 * @param <K>
 *            the type of the keys.
 * @param <V>
 *            the type of the values.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
	private final int capacity;

	/**
	 * @param capacity
	 *            the maximum number of entries.
	 * @throws IllegalArgumentException
	 *             if the capacity is negative.
	 */
	public LruCache(int capacity) {
		// true selects access order, so get also moves an entry to the newest end.
		super(initialCapacity(capacity), 0.6F, true);
		this.capacity = capacity;
	}

	private static int initialCapacity(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity must not be negative: " + capacity);
		}
		// Sized so that capacity entries fit under the 0.6 load factor. The +2 covers the rounding
		// down, e.g. capacity 0 gives 2.
		return (int) (capacity / 0.6F) + 2;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insertion. Capacity 0 keeps nothing.
		return size() > this.capacity;
	}
}
