/*
 * Offline mapsforge map screen with the same role as the Google Maps screen: driver position,
 * tracks and speeds from the shared track store, route markers, a free or busy toggle, a GPS
 * toggle and saving a point of interest. onCreate registers the app-broadcast receiver and sets
 * itself as mapScreenOsm, and onDestroy undoes both. Redraws go through redrawOverlays, which
 * walks the overlay list under a lock. While the shared mapEnabled flag is false, every touch on
 * the screen is swallowed.
 */
package info.soldevik.Driver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import info.soldevik.Driver.gps.OsmTrackStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mapsforge.android.maps.MapActivity;
import org.mapsforge.android.maps.MapController;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPointOsm;

public final class DriverMapActivityOSM extends MapActivity {
    ClientState appState;

    MapView mapView;

    MapController mapController;

    private Button stateButton;

    /**
     * Set by centerMap and read by onContinueBtnClick as the confirmed position.
     */
    GeoPointOsm currentPoint;

    private Intent menuIntent;

    Map<Integer, ArrayList<GeoPointOsm>> routePoints;
    Map<Integer, Float> speeds;

    /**
     * Offset into pointBitmap, set in onCreate: half its width and its full height.
     */
    int mapCenterX;
    int mapCenterY;

    private Button gpsButton;

    String loadingText;

    private final OsmDriverOverlay routeOverlay = new OsmDriverOverlay(this);
    /**
     * overlayLock guards iteration in redrawOverlays. overlays is volatile, so a thread other than
     * the one that ran onCreate sees the assigned list.
     */
    private final Object overlayLock = new Object();
    private volatile List<Overlay> overlays = null;

    public boolean windowFocused;

    private final BroadcastReceiver receiver =  new OsmOperationReceiver(this);

    /**
     * Degrees to integer microdegrees, truncating toward zero. For example, 10.5 becomes 10500000.
     */
    private static GeoPointOsm toGeoPoint(double latitude, double longitude) {
        return new GeoPointOsm((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    /**
     * A stored location in the state takes precedence over the listener's last fix.
     */
    final GeoPointOsm getCurrentLocation() {
        final GeoPointOsm result;
        if (appState.hasLocation()) {
            result = toGeoPoint(appState.latitude, appState.longitude);
        } else {
            Location location = appState.getLocationListener().getLastLocation();
            result = toGeoPoint(location.getLatitude(), location.getLongitude());
        }
        return result;
    }

    private void updateGpsButton(final boolean fixed) {
        gpsButton.setBackgroundResource(fixed ? R.drawable.coords_on : R.drawable.coords_off);
    }

    /**
     * updateRoutes and setMapEnabled both end here. The null check skips the loop when onCreate
     * never reached the overlay setup, for example when the screen finished at once.
     */
    public void redrawOverlays() {
        if (overlays != null) {
            synchronized (overlayLock) {
                for (Overlay overlay : overlays) {
                    overlay.requestRedraw();
                }
            }
        }
    }

    /**
     * Re-enables the button that onDriverStateButtonClick disabled, then sets the free or busy
     * text and image. True means free.
     */
    void updateDriverState(final boolean free) {
        stateButton.setEnabled(true);
        if (free) {
            stateButton.setText(getString(R.string.driver_free));
            stateButton.setBackgroundResource(R.drawable.state_free);
        } else {
            stateButton.setText(getString(R.string.driver_busy));
            stateButton.setBackgroundResource(R.drawable.state_busy);
        }
    }

    public void updateRoutes(final GeoPointOsm[] another, final String[] anotherFrom, final GeoPointOsm[] wait, final String[] waitFrom) {
        routeOverlay.setMarkers(another, anotherFrom, wait, waitFrom);
        redrawOverlays();
    }

    /**
     * Jumps to the position without animation and stores it in currentPoint.
     */
    void centerMap() {
        currentPoint = getCurrentLocation();
        mapController.setCenter(currentPoint);
    }

    /**
     * Acts only on false. Because it runs after updateDriverState, a disabled state overrides the
     * free or busy look.
     */
    void showDisabledState(final boolean enabled) {
        if (!enabled) {
            stateButton.setEnabled(false);
            stateButton.setBackgroundResource(R.drawable.state_disabled);
        }
    }

    /**
     * Besides enabling the view, the overlays are redrawn, so they reflect the new state.
     */
    void setMapEnabled(final boolean enabled) {
        mapView.setEnabled(enabled);
        redrawOverlays();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the map disabled, the event is reported as handled and never dispatched, so the
        // buttons on this screen do not respond either.
        return appState.mapEnabled ? super.dispatchTouchEvent(ev) : true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void onContinueBtnClick(View v) {
        // GeoPointOsm returns degrees, so the position only needs narrowing to float before being
        // stored. Orders are then enabled and the screen closes.
        appState.setLocation((float) currentPoint.getLatitude(), (float) currentPoint.getLongitude());
        appState.enableOrders();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the driverService check, so onDestroy always has a receiver to
        // unregister, and its try/catch covers any failure.
        registerReceiver(receiver, new IntentFilter("info.soldevik.Driver.action.FROM_APP"));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maps0);

        appState = (ClientState) getApplicationContext();
        // When the screen finishes here, mapView and overlays stay null, which is why onDestroy
        // checks both.
        if (appState.driverService == null) {
            finish();
        } else {
            appState.mapScreenOsm = this;

            // создаём intent режима карты
            menuIntent = new Intent(this, MapMenuActivity.class);

            loadingText = getString(R.string.requesting_data);

            gpsButton = (Button) findViewById(R.id.DisableGPSButton);

            // The cast requires the mapsforge variant of the track store whenever this screen is
            // used.
            routePoints = ((OsmTrackStore) appState.trackStore).getTracks();
            speeds = appState.trackStore.getSpeeds();

            stateButton = (Button) findViewById(R.id.DriverStateButton);
            mapCenterX = appState.mapPaints.pointBitmap.getWidth()/2;
            // Only the width is halved, so this point is the bottom centre of pointBitmap.
            mapCenterY = appState.mapPaints.pointBitmap.getHeight();

            // инициализируем карту
            mapView = (MapView) findViewById(R.id.map);
            mapView.setBuiltInZoomControls(true); // показ стандартных кнопок изменения масштаба
			// The map data is read from a fixed file path on external storage.
			mapView.setMapFile(new File("/mnt/sdcard/offline.map"));
            mapView.setTextScale(2f);

            mapController = mapView.getController();

            // Zoom is set before centerMap, so the first view opens at level 14 around the current
            // position.
            mapController.setZoom(14);

            centerMap();

            // "загружаем" слои
            overlays = mapView.getOverlays();
            // Clearing drops overlays from an earlier instance. The route overlay is added before
            // the message overlay.
            overlays.clear();
            overlays.add(routeOverlay);
            overlays.add(new OsmMessageOverlay(this));

            appState.setWorkMode(appState.workMode);
            setMapEnabled(appState.mapEnabled);

            mapView.invalidate();

            updateGpsButton(appState.gpsRunning);

            // Work mode 2 hides the top row and shows the continue row. Unlike the Google Maps
            // screen, this layout has no satellite button to hide.
            if (appState.workMode == 2) {
                findViewById(R.id.topButtonsRow).setVisibility(View.GONE);
                findViewById(R.id.continueLL).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Any unregister failure is ignored, so the rest of the cleanup still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        if (overlays != null) {
            overlays.clear();
        }
        if (mapView != null) {
            mapView.invalidate();
        }
		// разрегистрируемся
		appState.mapScreenOsm = null;
		// и вызываем родительский onDestroy
        super.onDestroy();
    }

    @SuppressWarnings({"UnusedParameters"})
    public void onDisableGPSButtonClick(View v) {
        updateGpsButton(appState.toggleGps());
    }

    @SuppressWarnings({"UnusedParameters"})
    public void onDriverStateButtonClick(View v) {
        // запрещаем повторное нажатие на кнопку
        stateButton.setEnabled(false);
        // меняем абстрактное состояния водителя на "противоположное"
        appState.toggleOrders();
    }

    public void onSavePOIBtnClick(View v) {
        if (windowFocused) {
            LayoutInflater inflater = getLayoutInflater();
            // layout диалога

            View poiView = inflater.inflate(R.layout.dialog_poi, null);

            AlertDialog dialog = new AlertDialog.Builder(this).setView(poiView).setIcon(0).setTitle(getString(R.string.poi_title))
                .setPositiveButton(getString(android.R.string.ok), new PoiAddListener(this, poiView))
                .setNegativeButton(getString(android.R.string.cancel), null).create();
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so activityCount counts started screens.
        ++appState.activityCount;
    }

    @Override
    protected void onStop() {
        super.onStop();
        --appState.activityCount;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        windowFocused = focused;
        // On regaining focus, the state button is rebuilt from the shared state.
        if (focused) {
            // восстанавливаем отображение в соответствии с информацией о водителе
            updateDriverState(appState.isActive());
            showDisabledState(appState.isDriverStateEnabled());
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void setRadiusBtnClick(View v) {
        startActivity(menuIntent);
    }
}
