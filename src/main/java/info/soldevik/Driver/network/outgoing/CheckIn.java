/*
 * Encodes a packet that holds only the type byte 0x5, with no payload.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class CheckIn extends PacketWriter {
    public CheckIn() {
        writeByte(0x5);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
