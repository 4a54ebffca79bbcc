/*
 * Encodes the bare type byte 0x13, which SettingsSync sends after clearing stored orders.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Reset extends PacketWriter {
    public Reset() {
        writeByte(0x13);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
