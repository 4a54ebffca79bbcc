package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class ChannelStatus extends PacketWriter {
    public ChannelStatus(int channel, int status) {
        writeByte(0xd);
        // The channel goes out as one byte, the status as a full int.
        writeByte(channel);
        writeInt(status);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
