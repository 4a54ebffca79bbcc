/*
 * Encodes type 0x11 and then every entry as an int with no count prefix, so the array length alone
 * sets the packet size.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Radii extends PacketWriter {
    public Radii(int[] entries) {
        writeByte(0x11);
        for (int i : entries)
            writeInt(i);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
