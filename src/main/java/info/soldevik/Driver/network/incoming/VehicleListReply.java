/*
 * Ignores the packet contents and answers with a ChannelSnapshot of the point tracker's five last
 * indexes.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.ChannelSnapshot;

final public class VehicleListReply extends PacketReader {
    public VehicleListReply(byte[] b, ConnectionThread c) {
        super(b);
        c.send(new ChannelSnapshot(c.getClientState()));
    }
}
