package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Packet type 0x14, then the invited user's id and the private room id, each as an int.
 */
final public class PrivateChannelRequest extends PacketWriter {
    public PrivateChannelRequest(int userId, int roomId) {
        writeByte(0x14);
        writeInt(userId);
        writeInt(roomId);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
