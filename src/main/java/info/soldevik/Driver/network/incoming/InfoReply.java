/*
 * Handles an order info reply whose leading status byte decides the rest. Zero means eighteen
 * order fields follow and are saved, and any other value is passed on as an order error code.
 * Queued entry 3 is removed on both paths.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class InfoReply extends PacketReader {
    public InfoReply(byte[] b, ClientState c) {
        super(b);
        // The status byte is read as unsigned, so error codes range from 1 to 255.
        int emptyPacketFlag = readUnsignedByte();
        if (emptyPacketFlag == 0x0) {
            // Java evaluates arguments left to right, so this list must match the wire order
            // exactly, and reordering any read shifts every later field.
            c.saveOrder(
                    readUnsignedByte(),                 // 0x1
                    readString(),                       // 0x2
                    readString(),                       // 0x3
                    readInt(),                          // 0x4
                    readLong(),                         // 0x5
                    readString(),                       // 0x6
                    readString(),                       // 0x7
                    readUnsignedByte(),                 // 0x8
                    readLong(),                         // 0x9
                    readLong(),                         // 0xa
                    readInt(),                          // 0xb
                    readFloat(),                        // 0xc
                    readFloat(),                        // 0xd
                    readFloat(),                        // 0xe
                    readFloat(),                        // 0xf
                    readInt(),                          // 0x10
                    readBoolean(),                          // 0x11
                    readString()                            // 0x12
            );
        } else {
            c.notifyOrderError(emptyPacketFlag);
        }
        // This runs on both branches, so a failed reply also clears entry 3, the same key
        // SettingsSync removes after a Reset.
        c.connectionManager.removePacket(3);
    }
}
