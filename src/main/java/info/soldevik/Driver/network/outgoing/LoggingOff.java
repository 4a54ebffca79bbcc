/*
 * Encodes a packet with no payload, made of the single type byte 0x9.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class LoggingOff extends PacketWriter {
    public LoggingOff() {
        writeByte(0x9);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
