/*
 * Clears the custom-fare-changed flag, posts the matching update event and removes queued entry 0
 * from the connection manager, without reading the packet body.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.UpdateEvent;
import info.soldevik.Driver.network.PacketReader;

final public class CustomFareReset extends PacketReader {
    public CustomFareReset(byte[] packet, ClientState client) {
        super(packet);
        client.customFareChanged = false;
        client.postUpdate(UpdateEvent.IS_CUSTOM_FARE_CHANGED);
        client.connectionManager.removePacket(0);
    }
}
