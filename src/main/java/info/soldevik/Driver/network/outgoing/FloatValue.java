package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Type 0x7 followed by the fare as a single float.
 */
final public class FloatValue extends PacketWriter {
    public FloatValue(float fare) {
        writeByte(0x7);
        writeFloat(fare);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
