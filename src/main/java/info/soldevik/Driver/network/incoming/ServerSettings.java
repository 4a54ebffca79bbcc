/*
 * Copies eight server-supplied ints into the client state in wire order, pushes the GPS interval
 * into the connection's location listener and posts a SERVER_SETTINGS update.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.UpdateEvent;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;

final public class ServerSettings extends PacketReader {
    public ServerSettings(byte[] b, ConnectionThread c) {
        super(b);
        ClientState client = c.getClientState();
        // SettingsSync compares paramsId with the version it receives to decide whether to ask for
        // settings again.
        client.paramsId = readInt();
        client.readTimeout = readInt();
        client.reconnectTimeout = readInt();
        client.gpsInfoInterval = readInt();
        // The listener is set as soon as the interval is read, before the remaining fields are
        // parsed.
        c.getListener().setIntervalMs(client.gpsInfoInterval);
        client.halfTimeWindow = readInt();
        client.maxDeltaInaccuracy = readInt();
        client.locationMinTime = readInt();
        client.locationMinDistance = readInt();
        client.postUpdate(UpdateEvent.SERVER_SETTINGS);
    }
}
