package info.soldevik.Driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class DriverService extends Service {
    private ClientState state;
    private Notification notification = null;
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    private PendingIntent clearIntent;

    void stopNotification() {
        // stopForeground(true) takes the notification off the service, so the platform does not
        // remove it with the service. It is then reissued with sound and auto-cancel, so one tap
        // dismisses it.
        stopForeground(true);
        stopSelf();

        if (notification != null) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // An empty message still shows the error text if errorMessage is set.
            updateNotification("");
        }
    }

    void updateIcon(final int iconResourceId) {
        if (notification != null) {
            notification.icon = iconResourceId;
            // The same id 7425 is used by startForeground, notify and cancel. A different id would
            // add a second notification.
            notificationManager.notify(7425, notification);
        }
    }

    void updateNotification(final CharSequence message) {
        if (this != null) {
            if (notification != null) {
                // A pending error wins over the message and uses clearIntent, whose Intent names
                // no target.
                if (state.errorMessage.length() != 0) {
                    notification.setLatestEventInfo(this, getText(R.string.app_name), state.errorMessage, clearIntent);
                } else {
                    notification.setLatestEventInfo(this, getText(R.string.app_name), message, contentIntent);
                }
                notificationManager.notify(7425, notification);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        state = (ClientState) getApplicationContext();
        // driverService is set only after startWork. Activities treat a null driverService as
        // "not running" and close.
        state.startWork();
        state.driverService = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // A final or error notification (auto-cancel, from stopNotification) stays for the user to tap.
        if (notification == null || (notification.flags & Notification.FLAG_AUTO_CANCEL) == 0) notificationManager.cancel(7425);
        notification = null;
        state.shutdown();
        state.driverService = null;
        state = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // при запуске сервиса создаём оповещение, фоновый сервис начинается по startForeground(notification)
        notification = new Notification(R.drawable.icon_busy, getText(R.string.ticker_text), System.currentTimeMillis());

        Intent notificationIntent = new Intent(this, DriverActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        clearIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.notification_message), contentIntent);

        startForeground(7425, notification);
        // START_STICKY lets the system restart the service after it is killed. The intent, which
        // may then be null, is never read here.
        return START_STICKY;
    }
}
