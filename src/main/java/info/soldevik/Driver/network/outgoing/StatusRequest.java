/*
 * Encodes the bare type byte 0x8, which SettingsSync sends when the client's checksum differs from
 * the server's.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class StatusRequest extends PacketWriter {
    public StatusRequest() {
        writeByte(0x8);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
