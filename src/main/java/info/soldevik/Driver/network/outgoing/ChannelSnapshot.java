/*
 * Builds packet 0xb: a type byte, then five ints that are the point tracker's last index for
 * channels 0 through 4, in order.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

final public class ChannelSnapshot extends PacketWriter {
    public ChannelSnapshot(ClientState client) {
        writeByte(0xb);
        for (int i = 0; i < 5; i++)
            writeInt(client.pointTracker.getLastIndex(i));
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
