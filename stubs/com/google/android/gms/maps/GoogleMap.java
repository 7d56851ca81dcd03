/*
 * Stand-in for the Google Maps SDK: a map that draws nothing. It keeps its markers, polylines,
 * camera, padding and settings in memory, and reports camera moves on the main looper.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map type and padding are only stored here; in the Maps SDK, padding shifts the camera centre and
 * how bounds are framed.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private Runnable moveEnd;
    private CancelableCallback moveCallback;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The Maps SDK animates this over a default duration; here it ends on the next main-looper
     * turn, just as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its new position at once; the move ends durationMs later on the main
     * looper (onFinish, then the idle listener). A newer move cancels a running one (onCancel).
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // A durationMs of zero or less is accepted here, where the Maps SDK throws
        // IllegalArgumentException.
        if (moveEnd != null) {
            mainHandler.removeCallbacks(moveEnd);
            moveEnd = null;
            if (moveCallback != null) {
                moveCallback.onCancel();
            }
        }
        camera = update.applyTo(camera);
        moveCallback = callback;
        moveEnd = () -> {
            moveEnd = null;
            CancelableCallback finished = moveCallback;
            moveCallback = null;
            if (finished != null) {
                finished.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        };
        mainHandler.postDelayed(moveEnd, durationMs);
    }
}
