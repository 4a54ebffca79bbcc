package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class MapPointTap extends PacketWriter {
    public MapPointTap(int channel, int pointId) {
        writeByte(0xd);
        // The channel goes out as one byte, the point id as a full int.
        writeByte(channel);
        writeInt(pointId);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
