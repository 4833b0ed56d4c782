/*
 * Holds a latitude and longitude as boxed Floats, so null can mean unset while 0.0 remains a valid
 * position on the equator or prime meridian.
 */
package at.dradatro.server.pojo.local;

/**
 * Where a measurement was taken; unset values stay null.
 */
public class GpsCoordinate {
    private Float latitude;
    private Float longitude;

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }
}
