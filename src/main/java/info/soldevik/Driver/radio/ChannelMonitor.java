package info.soldevik.Driver.radio;

import java.net.HttpURLConnection;

/**
 * Logs in while not logged in and keeps the current channel joined, checking once a second.
 * Logs out when interrupted (RoomManager.stop).
 */
class ChannelMonitor implements Runnable {

    final RoomManager manager;

    ChannelMonitor(RoomManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            if (!manager.connected) {
                manager.connected = manager.reconnect() == HttpURLConnection.HTTP_OK;
            }
            if (manager.connected && manager.keepJoined() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                manager.connected = false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        manager.logout();
    }
}
