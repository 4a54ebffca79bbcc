package info.soldevik.Driver.radio;

import java.net.HttpURLConnection;

/**
 * Logs in while not logged in and keeps the current channel joined, checking once a second.
 * Logs out, if logged in, when interrupted (RoomManager.stop).
 */
class ChannelMonitor implements Runnable {

    final RoomManager manager;

    ChannelMonitor(RoomManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // The user id comes with the settings sync (ClientState.sendUserId), after the server URL.
            if (!manager.connected && manager.getUserId() != 0) {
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
        if (manager.connected) manager.logout();
    }
}
