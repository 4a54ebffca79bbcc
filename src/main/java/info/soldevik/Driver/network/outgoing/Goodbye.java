package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Type byte 0x6 alone; SettingsSync sends it on a protocol version mismatch.
 */
final public class Goodbye extends PacketWriter {
    public Goodbye() {
        writeByte(0x6);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
