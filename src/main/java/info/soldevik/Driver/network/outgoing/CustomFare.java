/*
 * Encodes type 0x10 with seven strings, tariffRows 10 through 16, while LocationReport sends rows
 * 0 through 9.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

final public class CustomFare extends PacketWriter {
    public CustomFare(ClientState client) {
        writeByte(0x10);
        for (int i = 0; i < 7; i++)
            writeString(client.tariffRows[10 + i]);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
