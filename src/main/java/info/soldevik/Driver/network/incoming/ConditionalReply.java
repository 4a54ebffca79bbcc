package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.outgoing.Toggle;

final public class ConditionalReply extends PacketReader {
    public ConditionalReply(byte[] b, ClientState client) {
        super(b);
        // A second boolean follows only when the first is true; otherwise the flag is cleared and
        // Toggle(false) is scheduled under request 4.
        if (readBoolean()) {
            client.setConditionFlag(readBoolean());
        } else {
            client.setConditionFlag(false);
            client.pendingRequests.schedule(4, new Toggle(false));
        }
    }
}
