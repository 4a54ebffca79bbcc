/*
 * Google Maps screen that shows the driver's position, the tracks and speeds from the shared track
 * store, and markers for other route points. Its buttons toggle free or busy, GPS and satellite
 * view, and save a point of interest. onCreate registers a receiver for the app broadcast and sets
 * itself as mapScreenGm in the shared state, and onDestroy undoes both. When the service is not
 * running (driverService is null), the screen closes at once. The position comes from the state's
 * stored location or, when there is none, from the location listener's last fix.
 */
package info.soldevik.Driver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import info.soldevik.Driver.gps.GmTrackStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DriverMapActivityGM extends MapActivity {
    ClientState appState;

    MapView mapView;

    MapController mapController;

    private Button stateButton;

    GeoPoint currentPoint;

    private Intent menuIntent;

    Map<Integer, ArrayList<GeoPoint>> routePoints;
    Map<Integer, Float> speeds;

    /**
     * Offset into pointBitmap, set in onCreate: half its width and its full height.
     */
    int mapCenterX;
    int mapCenterY;

    private Button gpsButton;

    String loadingText;

    private final DriverMapOverlay routeOverlay = new DriverMapOverlay(this);

    private List<Overlay> overlays = null;

    /**
     * Updated on every focus change. onSavePOIBtnClick opens its dialog only while this is true.
     */
    public boolean windowFocused;

    private final BroadcastReceiver receiver = new OperationReceiver(this);

    /**
     * A stored location in the state takes precedence. It is wrapped in a Location with an empty
     * provider name, because only its latitude and longitude are read.
     */
    final Location getCurrentLocation() {
        final Location location;
        if (appState.hasLocation()) {
            location = new Location("");
            location.setLatitude(appState.latitude);
            location.setLongitude(appState.longitude);
        } else {
            location = appState.getLocationListener().getLastLocation();
        }
        return location;
    }

    /**
     * Converts degrees to the integer microdegrees GeoPoint uses, truncating toward zero. For
     * example, latitude 10.5 becomes 10500000.
     */
    static GeoPoint toGeoPoint(Location location) {
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }

    private void updateGpsButton(final boolean fixed) {
        gpsButton.setBackgroundResource(fixed ? R.drawable.coords_on : R.drawable.coords_off);
    }

    /**
     * Besides redrawing and animating the camera, this stores currentPoint, which
     * onContinueBtnClick later reads as the confirmed location.
     */
    void refreshMap() {
        mapView.invalidate();

        currentPoint = toGeoPoint(getCurrentLocation());

        mapController.animateTo(currentPoint);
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

    public void updateRoutes(final GeoPoint[] another, final String[] anotherFrom, final GeoPoint[] wait, final String[] waitFrom) {
        routeOverlay.setMarkers(another, anotherFrom, wait, waitFrom);
        // Called from the connection thread, so the redraw is posted.
        mapView.postInvalidate();
    }

    /**
     * Acts only when the flag is false. It runs after updateDriverState in onWindowFocusChanged,
     * so a disabled state overrides the free or busy look, and a true value leaves that look
     * unchanged.
     */
    void showDisabledState(final boolean enabled) {
        if (!enabled) {
            stateButton.setEnabled(false);
            stateButton.setBackgroundResource(R.drawable.state_disabled);
        }
    }

    void setMapEnabled(final boolean enabled) {
        mapView.setEnabled(enabled);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void onContinueBtnClick(View v) {
        // Converts microdegrees back to degrees as floats, for example 10500000 / 1e6 = 10.5. It
        // then turns orders on and closes the screen. The row holding this button is shown in
        // onCreate when workMode is 2.
        appState.setLocation((float) (currentPoint.getLatitudeE6() / 1e6), (float) (currentPoint.getLongitudeE6() / 1e6));
        appState.enableOrders();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the driverService check, so the screen holds it even
        // if it finishes at once. onDestroy unregisters it either way.
        registerReceiver(receiver, new IntentFilter("info.soldevik.Driver.action.FROM_APP"));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maps1);

        appState = (ClientState) getApplicationContext();
        // When the screen finishes here, onDestroy runs with mapView and overlays still null,
        // which is why it checks both.
        if (appState.driverService == null) {
            finish();
        } else {
            appState.mapScreenGm = this;

            // создаём intent режима карты
            menuIntent = new Intent(this, MapMenuActivity.class);

            loadingText = getString(R.string.requesting_data);

            gpsButton = (Button) findViewById(R.id.DisableGPSButton);

            // The cast requires the Google Maps variant of the track store whenever this screen is
            // used.
            routePoints = ((GmTrackStore) appState.trackStore).getTracks();
            speeds = appState.trackStore.getSpeeds();

            stateButton = (Button) findViewById(R.id.DriverStateButton);
            mapCenterX = appState.mapPaints.pointBitmap.getWidth() / 2;
            // Only the width is halved, so this point is the bottom centre of pointBitmap.
            mapCenterY = appState.mapPaints.pointBitmap.getHeight();

            // инициализируем карту
            mapView = (MapView) findViewById(R.id.map);
            mapView.setTraffic(true); // автоматический показ пробок
            mapView.setBuiltInZoomControls(true); // показ стандартных кнопок изменения масштаба
            mapView.setSatellite(appState.satelliteMode); // режим спутниковой карты
            mapController = mapView.getController();

            // Starting zoom level. The user changes it later through the built-in zoom controls.
            mapController.setZoom(14);

            // "загружаем" слои
            overlays = mapView.getOverlays();
            // Clearing first keeps overlays from an earlier instance off the list. The route
            // overlay goes in before the message overlay, so messages are drawn over the routes.
            overlays.clear();
            overlays.add(routeOverlay);
            overlays.add(new MessageOverlay(this));

            appState.setWorkMode(appState.workMode);
            setMapEnabled(appState.mapEnabled);

            refreshMap();

            updateGpsButton(appState.gpsRunning);

            // In work mode 2 the screen only confirms a position: the satellite button and top row
            // are hidden, and the continue row is shown.
            if (appState.workMode == 2) {
                findViewById(R.id.SatelliteModeBtn).setVisibility(View.GONE);
                findViewById(R.id.topButtonsRow).setVisibility(View.GONE);
                findViewById(R.id.continueLL).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Any failure to unregister is ignored, so the rest of the cleanup still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        // Clearing the registration keeps the shared state from referring to a destroyed screen.
        appState.mapScreenGm = null;
        if (overlays != null) {
            overlays.clear();
        }
        if (mapView != null) {
            mapView.invalidate();
        }
        super.onDestroy();
    }

    @SuppressWarnings({"UnusedParameters"})
    public void onDisableGPSButtonClick(View v) {
        // The button image follows whatever toggleGps returns after the click.
        updateGpsButton(appState.toggleGps());
    }

    @SuppressWarnings({"UnusedParameters"})
    public void onDriverStateButtonClick(View v) {
        // запрещаем повторное нажатие на кнопку
        stateButton.setEnabled(false);
        // меняем абстрактное состояния водителя на "противоположное"
        appState.toggleOrders();
    }

    public void onSatelliteModeClick(View v) {
        // The flag lives in the shared state, and onCreate applies it, so later map screens open
        // in the same mode.
        appState.satelliteMode = !appState.satelliteMode;
        mapView.setSatellite(appState.satelliteMode);
    }

    public void onSavePOIBtnClick(View v) {
        // A click while the window lacks focus, for example while another dialog is open, does
        // nothing, so a second POI dialog cannot stack on the first.
        if (windowFocused) {
            LayoutInflater inflater = getLayoutInflater();
            View poiView = inflater.inflate(R.layout.dialog_poi, null);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(poiView).setIcon(0).setTitle(getString(R.string.poi_title))
                .setPositiveButton(getString(android.R.string.ok), new PoiNameDialogListener(this, poiView))
                .setNegativeButton(getString(android.R.string.cancel), null).create();
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activityCount counts started screens. The matching decrement in onStop keeps it
        // balanced.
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
        // On regaining focus, the state button is rebuilt from the shared state, since the driver
        // state may have changed while the screen was covered.
        if (focused) {
            // восстанавливаем отображение в соответствии с информацией о водителе
            updateDriverState(appState.isActive());
            showDisabledState(appState.isDriverStateEnabled());
        }
    }

    public void setRadiusBtnClick(View v) {
        startActivity(menuIntent);
    }
}
