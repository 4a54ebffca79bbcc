package org.mapsforge.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A tag is a key-value pair. This class is immutable.
 */
public class Tag implements Serializable {
	/**
	 * The key of the tag.
	 */
	public final String key;

	/**
	 * The value of the tag.
	 */
	public final String value;

	/**
	 * Cached in the constructor.
	 */
	private transient int hash;

	/**
	 * @param key
	 *            the key of the tag (may be null).
	 * @param value
	 *            the value of the tag (may be null).
	 */
	public Tag(String key, String value) {
		this.key = key;
		this.value = value;
		this.hash = computeHash();
	}

	/**
	 * @param keyValue
	 *            the key and the value of the tag, separated by an equal sign, for example "place=city".
	 */
	public Tag(String keyValue) {
		// Splits at the first '=', e.g. "a=b=c" gives key "a" and value "b=c". Without '=',
		// indexOf returns -1 and substring throws.
		int split = keyValue.indexOf('=');
		this.key = keyValue.substring(0, split);
		this.value = keyValue.substring(split + 1);
		this.hash = computeHash();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient hash is not serialized, so it is worked out again.
		in.defaultReadObject();
		this.hash = computeHash();
	}

	private int computeHash() {
		int result = 7;
		result = 31 * result + (this.key == null ? 0 : this.key.hashCode());
		result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Tag)) {
			return false;
		} else {
			Tag other = (Tag) obj;
			// A null key equals only a null key, and the value checks below follow the same rule.
			if (this.key == null && other.key != null) {
				return false;
			} else if (this.key != null && !this.key.equals(other.key)) {
				return false;
			}
			if (this.value == null && other.value != null) {
				return false;
			} else if (this.value != null && !this.value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String toString() {
		return "Tag [key=" + this.key + ", value=" + this.value + "]";
	}
}
