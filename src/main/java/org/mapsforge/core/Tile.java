package org.mapsforge.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A Tile represents a rectangular part of the world map. All tiles have the same square size of 256 pixels.
 */
public class Tile implements Serializable {
	/**
	 * The X number of this tile.
	 */
	public final long tileX;

	/**
	 * The Y number of this tile.
	 */
	public final long tileY;

	/**
	 * The zoom level of this tile.
	 */
	public final byte zoomLevel;

	/**
	 * Top-left pixel of the tile, derived in init from the tile numbers.
	 */
	private transient long pixelX;
	private transient long pixelY;
	private transient int hash;

	/**
	 * @param tileX
	 *            the X number of the tile.
	 * @param tileY
	 *            the Y number of the tile.
	 * @param zoomLevel
	 *            the zoom level at which the tile will be displayed.
	 */
	public Tile(long tileX, long tileY, byte zoomLevel) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoomLevel = zoomLevel;
		this.init ();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient pixel coordinates and hash are not serialized, so they are worked out again.
		in.defaultReadObject();
		this.init();
	}

	private int computeHash() {
		int result = 7;
		// Folds the 64 bit number into 32 bits, as Long.hashCode does.
		result = 31 * result + (int) (this.tileX ^ (this.tileX >>> 32));
		result = 31 * result + (int) (this.tileY ^ (this.tileY >>> 32));
		result = 31 * result + this.zoomLevel;
		return result;
	}

	private void init() {
		// 256 pixels per tile, e.g. tileX 3 starts at pixel 768.
		this.pixelX = this.tileX * 256L;
		this.pixelY = this.tileY * 256L;
		this.hash = computeHash();
	}

	public long getPixelX() {
		return pixelX;
	}

	public long getPixelY() {
		return pixelY;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Tile)) {
			return false;
		} else {
			Tile other = (Tile) obj;
			if (this.tileX != other.tileX) {
				return false;
			} else if (this.tileY != other.tileY) {
				return false;
			} else if (this.zoomLevel != other.zoomLevel) {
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
		return "Tile [tileX=" + this.tileX + ", tileY=" + this.tileY + ", zoomLevel=" + this.zoomLevel + "]";
	}

}
