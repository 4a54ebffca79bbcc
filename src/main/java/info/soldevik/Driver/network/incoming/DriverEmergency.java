/*
 * Forwards an emergency packet to the client state as an int, a string and three floats, read in
 * that order.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class DriverEmergency extends PacketReader {
    public DriverEmergency(byte[] b, ClientState client) {
        super(b);
        client.sendEmergency(readInt(), readString(), readFloat(), readFloat(), readFloat());
    }
}
