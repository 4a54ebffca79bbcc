package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Type byte 0x6 alone; SettingsSync sends it when the settings version differs from paramsId.
 */
final public class SettingsRequest extends PacketWriter {
    public SettingsRequest() {
        writeByte(0x6);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
