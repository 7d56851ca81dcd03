package utils;

/**
 * Smooths a stream of location fixes (a one-dimensional Kalman filter on latitude and longitude):
 * each fix moves the estimate in proportion to how much more it is trusted than the estimate, whose
 * uncertainty grows with time at the given speed.
 */
public class LocationFilter {

    private static final float MIN_ACCURACY = 1;
    private final float metresPerSecond;
    private long timeStamp;
    private double latitude;
    private double longitude;
    /** The estimate's variance in square metres; negative until the first fix. */
    private float variance = -1;

    public LocationFilter(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    public void process(double latitude, double longitude, float accuracy, long time) {
        accuracy = Math.max(accuracy, MIN_ACCURACY);
        if (variance < 0) {
            timeStamp = time;
            this.latitude = latitude;
            this.longitude = longitude;
            variance = accuracy * accuracy;
            return;
        }
        long elapsed = time - timeStamp;
        if (elapsed > 0) {
            variance += elapsed * metresPerSecond * metresPerSecond / 1000;
            timeStamp = time;
        }
        float gain = variance / (variance + accuracy * accuracy);
        this.latitude += gain * (latitude - this.latitude);
        this.longitude += gain * (longitude - this.longitude);
        variance = (1 - gain) * variance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }
}
