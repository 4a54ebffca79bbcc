/*
 * Passes four flags to the client's orders-not-allowed display, then removes queued entry 4, the
 * key under which ConditionalReply queues its Toggle.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

public final class ResultReply extends PacketReader {
    public ResultReply(byte[] b, ClientState client) {
        super(b);
        client.showOrdersNotAllowed(readBoolean(), readBoolean(), readBoolean(), readBoolean());
        client.connectionManager.removePacket(4);
    }
}
