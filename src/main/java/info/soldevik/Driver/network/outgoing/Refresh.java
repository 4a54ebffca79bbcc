/*
 * Encodes the bare type byte 0xf; SettingsSync sends it when any map is visible.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Refresh extends PacketWriter {
    public Refresh() {
        writeByte(0xf);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
