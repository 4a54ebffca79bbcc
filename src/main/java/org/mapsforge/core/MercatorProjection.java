package org.mapsforge.core;

public final class MercatorProjection {
	/**
	 * Limits a latitude coordinate (in degrees) to the range covered by the projection.
	 */
	public static double clipLatitude(double latitude) {
		// Latitude at which the square Mercator world is as tall as it is wide; pixel Y leaves the
		// map beyond it.
		return Math.max(Math.min(latitude, 85.05112877980659), -85.05112877980659);
	}

	/**
	 * @return the ground resolution at the current latitude and zoom level, in meters per pixel.
	 */
	public static double groundResolution(double latitude, byte zoomLevel) {
		// Earth's equatorial circumference in meters over the world width in pixels, e.g. zoom 0
		// at the equator gives about 156543 m per pixel.
		return Math.cos(latitude * (Math.PI / 180)) * 4.0075016686E7 / (256L << zoomLevel);
	}

	/**
	 * Converts a tile X number to its longitude coordinate at a certain zoom level.
	 */
	public static double tileXToLongitude(long tileX, byte zoomLevel) {
		return pixelXToLongitude(tileX * 256L, zoomLevel);
	}

	/**
	 * Limits a longitude coordinate (in degrees) to the range from -180 to 180.
	 */
	public static double clipLongitude(double longitude) {
		return Math.max(Math.min(longitude, 180.0), -180.0);
	}

	/**
	 * Converts a tile Y number to its latitude coordinate at a certain zoom level.
	 */
	public static double tileYToLatitude(long tileY, byte zoomLevel) {
		return pixelYToLatitude(tileY * 256L, zoomLevel);
	}

	/**
	 * Converts a pixel X coordinate at a certain zoom level to a tile number.
	 */
	public static long pixelXToTileX(double pixelX, byte zoomLevel) {
		// Clamped to 0..2^zoom - 1, so points off the map fall into edge tiles. The cast
		// truncates.
		return (long) Math.min(Math.max(pixelX / 256.0, 0), Math.pow(2.0, zoomLevel) - 1);
	}

	/**
	 * Converts a pixel Y coordinate at a certain zoom level to a tile number.
	 */
	public static long pixelYToTileY(double pixelY, byte zoomLevel) {
		return (long) Math.min(Math.max(pixelY / 256.0, 0), Math.pow(2.0, zoomLevel) - 1);
	}

	/**
	 * Converts a latitude coordinate (in degrees) to a tile Y number at a certain zoom level.
	 */
	public static long latitudeToTileY(double latitude, byte zoomLevel) {
		return pixelYToTileY(latitudeToPixelY(latitude, zoomLevel), zoomLevel);
	}

	/**
	 * Converts a longitude coordinate (in degrees) to the tile X number at a certain zoom level.
	 */
	public static long longitudeToTileX(double longitude, byte zoomLevel) {
		return pixelXToTileX(longitudeToPixelX(longitude, zoomLevel), zoomLevel);
	}

	/**
	 * Converts a latitude coordinate (in degrees) to a pixel Y coordinate at a certain zoom level.
	 */
	public static double latitudeToPixelY(double latitude, byte zoomLevel) {
		double sinLatitude = Math.sin(latitude * (Math.PI / 180));
		// Y grows southward, and latitude 0 gives half the world height, e.g. 128 at zoom 0.
		// Unclipped ±90 degrees gives infinite values.
		return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * (256L << zoomLevel);
	}

	/**
	 * Converts a pixel X coordinate at a certain zoom level to a longitude coordinate.
	 */
	public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
		// 256L << zoomLevel is the world width in pixels. It stays positive only for zoom levels
		// up to 54.
		return 360 * ((pixelX / (256L << zoomLevel)) - 0.5);
	}

	/**
	 * Converts a longitude coordinate (in degrees) to a pixel X coordinate at a certain zoom level.
	 */
	public static double longitudeToPixelX(double longitude, byte zoomLevel) {
		// E.g. longitude 0 at zoom 1 gives 256, the middle of a 512 pixel world.
		return (longitude + 180) / 360 * (256L << zoomLevel);
	}

	/**
	 * Converts a pixel Y coordinate at a certain zoom level to a latitude coordinate.
	 */
	public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
		// Inverse of latitudeToPixelY. Pixel Y 0 gives about 85.0511, the clip limit.
		return 90 - 360 * Math.atan(Math.exp(-(0.5 - (pixelY / (256L << zoomLevel))) * (2 * Math.PI))) / Math.PI;
	}
}
