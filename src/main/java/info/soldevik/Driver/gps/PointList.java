package info.soldevik.Driver.gps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PointList {

    public final List<NamedPoint> points = new ArrayList<NamedPoint>();

    /**
     * The list is cleared first, so an empty string leaves it empty. A segment with fewer than
     * three '@' parts throws ArrayIndexOutOfBoundsException, and a bad number throws
     * NumberFormatException, leaving only the points read before it. Parsed points keep their text
     * order and are not sorted.
     */
    public void parse(String pointsCSV) {
        points.clear();

        String[] nameAndCoordinates;

        if (pointsCSV.length() > 0) {
            for (String pointCSV : pointsCSV.split(";")) {
                nameAndCoordinates = pointCSV.split("@");
                points.add(new NamedPoint(nameAndCoordinates[0], Float.parseFloat(nameAndCoordinates[1]), Float.parseFloat(nameAndCoordinates[2])));
            }
        }
    }

    public void add(String placeName, float latitude, float longitude) {
        points.add(new NamedPoint(placeName, latitude, longitude));
        // After each add the list is sorted again by name.
        Collections.sort(points);
    }

    /**
     * @return a new array with the names of all points
     */
    public String[] getNames() {
        final List<String> result = new ArrayList<String>();
        for (NamedPoint point : points) {
            result.add(point.name);
        }

        return result.toArray(new String[] {});
    }

    public String serialize() {
        StringBuilder pointsBuilder = new StringBuilder();

        for (NamedPoint point : points) {
            pointsBuilder.append(point.name).append('@').append(point.latitude).append('@').append(point.longitude).append(';');
        }
        // This drops the trailing ';' so the output splits back into exactly one segment per
        // point.
        if (pointsBuilder.length() > 0) {
            pointsBuilder.deleteCharAt(pointsBuilder.length() - 1);
        }

        return pointsBuilder.toString();
    }
}
