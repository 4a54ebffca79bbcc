package info.soldevik.Driver;

import android.location.LocationManager;

/**
 * The network request failure is ignored and the GPS request failure is reported as error 1. The
 * tracker starts and gpsRunning is set either way.
 */
class LocationStartTask implements Runnable
{
    final ClientState ctx;
    LocationStartTask(ClientState ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        try
        {
            // This overload needs a Looper on the calling thread to deliver updates.
            ctx.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                          ctx.locationMinTime,
                                          ctx.locationMinDistance,
                                          ctx.locationListener);
        }
        catch (Exception e)
        {
        }   
        try
        {
            ctx.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                          ctx.locationMinTime,
                                          ctx.locationMinDistance,
                                          ctx.locationListener);
        }
        catch (Exception e)
        {
            ctx.showFatalAlert(1);
        }
        ctx.getGpsTracker().startGps();
        ctx.gpsRunning = true;
    }
}
