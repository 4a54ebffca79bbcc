/*
 * Reads one int and hands it to the client as the new work state.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class StatusSet extends PacketReader {
    public StatusSet(byte[] b, ClientState c) {
        super(b);
        c.updateWorkState(readInt());
    }
}
