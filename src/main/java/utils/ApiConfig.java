package utils;

/**
 * Where the app finds its backend. Each value is a setting: the system properties of the same name
 * override the defaults, and tests point them at the backend stand-in.
 */
public class ApiConfig {
    public static String baseUrl = System.getProperty("api.baseUrl", "http://localhost:8080/");
    public static String IMAGE_BASE_URL = System.getProperty("api.imageBaseUrl", baseUrl);
    public static String socketUrl = System.getProperty("api.socketUrl", "http://localhost:8081");
    /** Google's map services (distance matrix, directions, place search). */
    public static String mapsUrl = System.getProperty("api.mapsUrl", "https://maps.googleapis.com/maps/");
}
