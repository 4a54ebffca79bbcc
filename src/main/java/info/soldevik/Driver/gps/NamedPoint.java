/*
 * A named coordinate pair whose natural order compares names only, so sorting a list of these
 * orders it by String.compareTo and ignores coordinates.
 */
package info.soldevik.Driver.gps;

public class NamedPoint implements Comparable {

    final String name;
    public final float latitude, longitude;

    public NamedPoint(String name, float latitude, float longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int compareByName(final NamedPoint another) {
        return name.compareTo(another.name);
    }

    /**
     * The cast throws ClassCastException when o is not a NamedPoint.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((NamedPoint) o);
    }

}
