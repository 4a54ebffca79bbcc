/*
 * Updates the client's availability from a reply whose first flag decides whether a second flag is
 * present.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.outgoing.Toggle;

final public class ConditionalReply extends PacketReader {
    public ConditionalReply(byte[] b, ClientState client) {
        super(b);
        if (readBoolean()) {
            client.updateAvailability(readBoolean());
        } else {
            client.updateAvailability(false);
            client.connectionManager.addPacket(4, new Toggle(false));
        }
    }
}
