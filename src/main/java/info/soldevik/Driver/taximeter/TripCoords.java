/*
 * Plain holder of a trip's start and end latitude and longitude.
 */
package info.soldevik.Driver.taximeter;

public class TripCoords
{
	final Trip trip;
	public double startLat;
	public double startLon;
	public double endLat;
	public double endLon;
	
	public TripCoords(final Trip trip)
	{
		this.trip = trip;
	}
}
