/*
 * Passes an int and a string from the packet, in that order, to the client's announcement update.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class StateUpdate extends PacketReader {
    public StateUpdate(byte[] b, ClientState c) {
        super(b);
        c.updateAnnouncement(readInt(), readString());
    }
}
