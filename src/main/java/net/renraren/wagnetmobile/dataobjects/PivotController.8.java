package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import net.renraren.wagnetmobile.utilities.Vector;

// Pivot controller geometry: the bounding extent of a pivot, its pin and overlay locations,
// accessory positioning, and travel and watered-area calculations.
public abstract class PivotController extends Unit {
    public static double ENDGUN_STROKE_WIDTH = .3;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public double pivotLength;
    public double endgunLength;
    public boolean hasEndgun4Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun2Control;
    public int activeEndgun4Table;
    public int activeEndgun3Table;
    public int activeEndgun2Table;

    public double travelDistance;
    public double currDistance;
    public boolean lateralInverseFlag;
    public Location[] startingSide;
    public double last_lat;
    public double last_lng;
    /**
     * The corner order NW, NE, SE, SW is relied on by index in the travel, area and validity code.
     */
    public Location[] cornerCoords = new Location[]{new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};

    /*
        Bounding Box API
     */
    @Override
    public double getMaxLatitude() {

        // The longest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            // A pivot length that is zero or negative falls back to a 1300 ft radius.
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double max = latitude + lengthInMeters / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;

            // Only the highest endgun flag that is set widens the extent: endgun 4 by three
            // strokes, 3 by two, and 2 by one.
            if (hasEndgun4Control) {
                max += (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun3Control) {
                max += (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun2Control) {
                max += (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            }
            return max;
        } else {
            // Otherwise we iterate through corners and return the highest latitude
            double max = cornerCoords[0].getLatitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                max = Math.max(max, cornerCoords[i].getLatitude());
            }
            // All-zero corners are treated as unset. The extent then falls back to the last known
            // latitude and then the unit's own latitude, and returns 0 only if both are zero.
            if (max == 0.0) {
                if (last_lat != 0.0) {
                    return last_lat;
                } else if (this.latitude != 0.0) {
                    return this.latitude;
                }
            }
            return max;
        }
    }

    @Override
    public double getMaxLongitude() {

        // The longest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            // A degree of longitude shrinks with latitude, so meters are converted at the center's
            // latitude.
            double max = longitude + lengthInMeters / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);

            if (hasEndgun4Control) {
                max += (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun3Control) {
                max += (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun2Control) {
                max += (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            }
            return max;
        } else {

            // Otherwise we iterate through corners and return the highest longitude
            double max = cornerCoords[0].getLongitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                max = Math.max(max, cornerCoords[i].getLongitude());
            }
            // Zero longitude means the corners are unset, so the same fallback order applies: the
            // last known longitude, then the unit's longitude.
            if (max == 0.0) {
                if (last_lng != 0.0) {
                    return last_lng;
                } else if (this.longitude != 0.0) {
                    return this.longitude;
                }
            }
            return max;
        }
    }

    @Override
    public double getMinLatitude() {
        // The lowest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double min = latitude - lengthInMeters / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;

            if (hasEndgun4Control) {
                min -= (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun3Control) {
                min -= (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun2Control) {
                min -= (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            }
            return min;
        } else {

            // Otherwise we iterate through corners and return the lowest latitude
            double min = cornerCoords[0].getLatitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                min = Math.min(min, cornerCoords[i].getLatitude());
            }
            if (min == 0.0) {
                if (last_lat != 0.0) {
                    return last_lat;
                } else if (this.latitude != 0.0) {
                    return this.latitude;
                }
            }
            return min;
        }
    }

    @Override
    public double getMinLongitude() {

        // The lowest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double min = longitude - lengthInMeters / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);

            if (hasEndgun4Control) {
                min -= (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun3Control) {
                min -= (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun2Control) {
                min -= (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            }
            return min;
        } else {
            // Otherwise we iterate through corners and return the lowest longitude
            double min = cornerCoords[0].getLongitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                min = Math.min(min, cornerCoords[i].getLongitude());
            }
            if (min == 0.0) {
                if (last_lng != 0.0) {
                    return last_lng;
                } else if (this.longitude != 0.0) {
                    return this.longitude;
                }
            }
            return min;
        }
    }

    /*
        Used for Map API
     */
    @Override
    public Location getPinLocation() {
        Location pinLocation = new Location(this.alias);

        double minLat = getMinLatitude();
        double maxLat = getMaxLatitude();
        double maxLng = getMaxLongitude();
        double minLng = getMinLongitude();
        // The position is expressed as a % of the lateral's travel; the pin is placed at that
        // fraction along the bounding box, centered on the other axis
        double normalizedPosition;
        switch (lateral) {
            case LATERAL_NS:
                normalizedPosition = getLateralPositionValue(currDistance) / 100.0;

                // For north-south travel, 0% sits on the north edge and 100% on the south edge. A
                // position of 25 places the pin a quarter of the way down from the top.
                pinLocation.setLatitude(maxLat - normalizedPosition * (maxLat - minLat));
                pinLocation.setLongitude((maxLng + minLng) / 2.0);
                break;
            case LATERAL_EW:
                normalizedPosition = getLateralPositionValue(currDistance) / 100.0;

                pinLocation.setLatitude((maxLat + minLat) / 2.0);
                // For east-west travel, 0% sits on the west edge and 100% on the east edge.
                pinLocation.setLongitude(minLng + normalizedPosition * (maxLng - minLng));
                break;
            default:
                pinLocation = super.getPinLocation();
                break;
        }


        return pinLocation;
    }

    @Override
    public Location getOverlayLocation() {

        Location location = new Location(this.alias);
        double minLat = this.getMinLatitude();
        double maxLat = this.getMaxLatitude();
        double minLng = this.getMinLongitude();
        double maxLng = this.getMaxLongitude();
        // Circles place the overlay at the pin. Linear types use the bounding-box center.
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            location = getPinLocation();
        } else {
            // All other types use the center for the overlay
            location.setLatitude((minLat + maxLat) / 2.0);
            location.setLongitude((minLng + maxLng) / 2.0);
        }
        return location;
    }

    @Override
    public Location getAccessoryLocation(RenraRenApplication.cardinalDirection _direction) {
        Location location = new Location(this.alias);

        Location overlayLocation = getOverlayLocation();

        double legLength = RenraRenApplication.FEET2METERS * 1300.0;
        // Unlike the bounding box, only a zero pivot length falls back to 1300 ft here.
        if (pivotLength != 0) {
            legLength = RenraRenApplication.FEET2METERS * pivotLength;
        }

        // Accessory calculates based off of the cardinalDirection value (N, S, E, W)
        double drawingBoundary = legLength;

        // North and South accessories use a smaller base factor than East and West
        double directionScale = (_direction == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH || _direction == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH) ? .75 : 1.0;

        // Endguns push the accessory further out
        if (hasEndgun4Control && activeEndgun4Table != 5) {
            // Only the first endgun that is present and whose active table is not 5 adds to the
            // leg. With a 1000 ft leg, north with endgun 4 gives 0.75 + 0.375 = 1.125 times the
            // leg, and east with endgun 2 also gives 1.125. With no qualifying endgun the full leg
            // length is used in every direction.
            drawingBoundary *= directionScale + .375;
        } else if (hasEndgun3Control && activeEndgun3Table != 5) {
            drawingBoundary *= directionScale + .25;
        } else if (hasEndgun2Control && activeEndgun2Table != 5) {
            drawingBoundary *= directionScale + .125;
        }

        // The boundary is converted from meters to degrees at the overlay latitude.
        double drawingBoundaryOffset = drawingBoundary / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(overlayLocation.getLatitude());

        double lat = overlayLocation.getLatitude();
        double lng = overlayLocation.getLongitude();
        if (_direction != RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE) {
            // The direction's integer is used as an angle in degrees. Sine moves the latitude and
            // cosine moves the longitude, so 0 shifts east and 90 shifts north by the same offset.
            lat = overlayLocation.getLatitude() + Math.sin(RenraRenApplication.DEG2RAD * _direction.toInt()) * drawingBoundaryOffset;
            lng = overlayLocation.getLongitude() + drawingBoundaryOffset * Math.cos(RenraRenApplication.DEG2RAD * _direction.toInt());
        }

        location.setLatitude(lat);
        location.setLongitude(lng);

        return location;
    }

    /*
        Used for LINEAR Pivot calculations
     */

    public boolean hasCornerCoordsDefined() {
        boolean valid = false;

        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            valid = true;

            // Determine validity
            for (int i = 0; i < 4; i++) {
                Location coord = cornerCoords[i];
                // A zero latitude or longitude counts as an unset corner. Circles never report
                // defined corners.
                if (coord == null || coord.getLatitude() == 0.0 || coord.getLongitude() == 0.0) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    public double getLateralPositionValue(double _val) {
        return getLateralPositionValue(_val, true);
    }

    public double getLateralPositionValue(double _val, boolean _checkInverse) {
        double lateralPositionValue;
        // Position is a percentage of the travel distance. A zero travel distance gives 0 rather
        // than dividing by zero, and the result is clamped to 0..100. For example, 250 of 1000
        // gives 25.
        lateralPositionValue = travelDistance == 0.0 ? 0.0 : _val / travelDistance * 100.0;
        lateralPositionValue = Math.min(100.0, Math.max(0.0, lateralPositionValue));

        if (lateralInverseFlag && _checkInverse) {
            // The inverse flag mirrors the percentage around the midpoint, so the result is 100
            // minus the value: 30 becomes 70, and 50 stays 50.
            lateralPositionValue += (50.0 - lateralPositionValue) * 2.0;
        }
        return lateralPositionValue;
    }

    public void calculateTravelDistance() {


        // The distance between the midpoints of the two opposing sides
        // For N-S laterals the sides are (NW - NE) and (SW - SE)
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circles leave travelDistance unchanged.
            return;
        }
        Location NW = cornerCoords[0];
        Location NE = cornerCoords[1];
        Location SE = cornerCoords[2];
        Location SW = cornerCoords[3];

        Location point1 = new Location("");
        Location point2 = new Location("");
        // North-south laterals measure between the midpoints of the north and south edges. All
        // other linear types measure between the midpoints of the west and east edges.
        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {

            point1.setLatitude((NW.getLatitude() + NE.getLatitude()) / 2.0);
            point1.setLongitude((NW.getLongitude() + NE.getLongitude()) / 2.0);

            point2.setLatitude((SW.getLatitude() + SE.getLatitude()) / 2.0);
            point2.setLongitude((SW.getLongitude() + SE.getLongitude()) / 2.0);
        } else {
            point1.setLatitude((NW.getLatitude() + SW.getLatitude()) / 2.0);
            point1.setLongitude((NW.getLongitude() + SW.getLongitude()) / 2.0);

            point2.setLatitude((NE.getLatitude() + SE.getLatitude()) / 2.0);
            point2.setLongitude((NE.getLongitude() + SE.getLongitude()) / 2.0);
        }

        double xdiff = (point2.getLatitude() - point1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
        double ydiff = (point2.getLongitude() - point1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(point1.getLatitude());

        double eq = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
        // The travel distance is stored in whole feet, and getLateralPositionValue divides by it.
        this.travelDistance = Math.round(RenraRenApplication.convertValue(eq, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET));
    }

    public double getWateredArea() {
        double area;

        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            double radius = (pivotLength + endgunLength);
            // The radius is taken in feet, and 43560 square feet make an acre. A 1300 ft radius
            // with no endgun gives about 121.9 acres.
            area = (Math.PI * radius * radius) / 43560.0;
        } else {
            Location NW = cornerCoords[0];
            Location NE = cornerCoords[1];
            Location SE = cornerCoords[2];
            Location SW = cornerCoords[3];

            Vector vecN = getRelativeVectorBetweenLocations(NW, NE);
            Vector vecW = getRelativeVectorBetweenLocations(NW, SW);
            Vector vecE = getRelativeVectorBetweenLocations(SE, NE);
            Vector vecS = getRelativeVectorBetweenLocations(SE, SW);

            // The four corners are split into two triangles, NW-NE-SW and SE-NE-SW. Half of each
            // cross product's magnitude is that triangle's area in square feet.
            Vector c1 = vecW.cross(vecN);
            Vector c2 = vecE.cross(vecS);

            // Square feet to approximate acres
            area = (c1.magnitude() / 2.0 + c2.magnitude() / 2.0) * 2.3e-05;
        }

        return area;
    }

    public Vector getRelativeVectorBetweenLocations(Location _locA, Location _locB) {
        double deltaLong = (_locB.getLongitude() - _locA.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(_locA.getLatitude());
        double deltaLat = (_locB.getLatitude() - _locA.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
        deltaLong = RenraRenApplication.convertValue(deltaLong, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        deltaLat = RenraRenApplication.convertValue(deltaLat, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);

        // x is feet east and y is feet north of the first location. Longitude is scaled at the
        // first location's latitude.
        Vector vec = new Vector(deltaLong, deltaLat);
        return vec;
    }

    public RenraRenApplication.lateralType getPivotType() {

        RenraRenApplication.lateralType _type = lateral;

        // Swing-around and universal linears that are IconLinks report a direction derived from
        // their starting side while in linear mode, and report CIRCLE otherwise. The bounding box
        // follows this type, while pin placement uses the raw lateral field.
        if (this.isIconLink() && (_type == RenraRenApplication.lateralType.SWING_AROUND_LINEAR || _type == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR)) {
            IconLink link = (IconLink) this;
            if (link.isLinearMode()) {
                _type = this.getPivotDirection();
            } else {
                _type = RenraRenApplication.lateralType.CIRCLE;
            }
        }

        return _type;
    }

    public RenraRenApplication.lateralType getPivotDirection() {

        RenraRenApplication.lateralType direction;
        if (startingSide != null) {
            Location point1 = startingSide[0];
            Location point2 = startingSide[1];

            // A starting side that spans more latitude than longitude runs north-south, so the
            // machine travels east-west. This needs at least two entries in startingSide.
            boolean vertical = Math.abs(point1.getLatitude() - point2.getLatitude()) > Math.abs(point1.getLongitude() - point2.getLongitude());

            direction = vertical ? RenraRenApplication.lateralType.LATERAL_EW : RenraRenApplication.lateralType.LATERAL_NS;
        } else {
            // Default is N-S
            direction = RenraRenApplication.lateralType.LATERAL_NS;
        }

        return direction;
    }


}
