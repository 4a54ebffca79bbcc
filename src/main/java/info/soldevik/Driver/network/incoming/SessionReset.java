/*
 * Sets tracking from the packet. When tracking is off, each of five channels gets last index -1
 * and no points, and the map is refreshed.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class SessionReset extends PacketReader {
    public SessionReset(byte[] b, ClientState client) {
        super(b);
        client.trackingActive = readBoolean();
        if (!client.trackingActive) {
            for (int i = 0; i < 5; i++) {
                // -1 is the value ChannelSnapshot then reports for each of these channels.
                client.pointTracker.setLastIndex(i, -1);
                client.pointTracker.clearPoints(i);
            }
            client.refreshMap();
        }
    }
}
