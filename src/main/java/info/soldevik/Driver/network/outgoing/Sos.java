package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Type 0x7 followed by the location accuracy as a single float.
 */
final public class Sos extends PacketWriter {
    public Sos(float accuracy) {
        writeByte(0x7);
        writeFloat(accuracy);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
