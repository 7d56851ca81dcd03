package location;

/**
 * A change of the location service's state, for a {@link LocationListener}.
 */
public class LocationEvent {
}
