/*
 * Encodes type 0x4 with one online flag; SettingsSync fills it with the client's isActive value.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class FlagUpdate extends PacketWriter {
    public FlagUpdate(boolean online) {
        writeByte(0x4);
        writeBoolean(online);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
