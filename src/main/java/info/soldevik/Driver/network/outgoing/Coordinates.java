/*
 * Encodes type 0x17 followed by latitude and then longitude as floats; SettingsSync sends it when
 * the client has a location.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Coordinates extends PacketWriter {
    public Coordinates(float latitude, float longitude) {
        writeByte(0x17);
        writeFloat(latitude);
        writeFloat(longitude);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
