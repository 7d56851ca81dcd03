package utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The one socket.io connection to the server at {@link ApiConfig#socketUrl}, which pushes the live
 * trip updates.
 */
public class SocketManager {

    private static SocketManager instance;
    private final String url;
    private Socket socket;

    private SocketManager(String url) {
        this.url = url;
        try {
            socket = IO.socket(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized SocketManager getInstance() {
        if (instance == null || !ApiConfig.socketUrl.equals(instance.url)) {
            if (instance != null) {
                instance.socket.disconnect();
            }
            instance = new SocketManager(ApiConfig.socketUrl);
        }
        return instance;
    }

    public static void initialize() {
        getInstance();
    }

    public static void connect() {
        Socket socket = getInstance().socket;
        if (!socket.connected()) {
            socket.connect();
        }
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public Socket getClient() {
        return socket;
    }

    /** The event the app sends the server about the rider's trip (e.g. type 10: the rider cancelled). */
    public static final String EVENT_TRIP_ACTION = "trip_action";
}
