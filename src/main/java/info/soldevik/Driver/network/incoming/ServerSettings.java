package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.UpdateEvent;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;

final public class ServerSettings extends PacketReader {
    public ServerSettings(byte[] b, ConnectionThread c) {
        super(b);
        ClientState client = c.getClientState();
        client.protocolVersion = readInt();
        client.serverMode = readInt();
        client.deviceClass = readInt();
        client.pingInterval = readInt();
        // The listener gets the new ping interval at once, before the remaining fields are read.
        c.getListener().setInterval(client.pingInterval);
        client.updateInterval = readInt();
        client.retryInterval = readInt();
        client.firstThreshold = readInt();
        client.secondThreshold = readInt();
        // Listeners are notified only after all eight ints are stored.
        client.notifyUpdate(UpdateEvent.SERVER_SETTINGS);
    }
}
