/*
 * Reads nothing from the packet; its arrival only removes queued entry 6 from the connection
 * manager.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class ProgressReply extends PacketReader {
    public ProgressReply(byte[] b, ClientState c) {
        super(b);
        c.connectionManager.removePacket(6);
    }
}
