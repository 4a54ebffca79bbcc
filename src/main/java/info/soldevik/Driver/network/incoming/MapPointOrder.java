/*
 * Handles a reply that carries order details, where a leading flag decides the path. True means
 * sixteen fields follow and are used to create a fare order, and false reports an info failure to
 * the client. Queued entry 5 is removed in both cases.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class MapPointOrder extends PacketReader {
    public MapPointOrder(byte[] b, ClientState c) {
        super(b);
        if (readBoolean()) {
            // Arguments are evaluated in wire order: a byte, an int, a long, two strings, a byte,
            // two longs, an int, four floats, an int, a boolean and a string.
            c.createFareOrder(
                    readUnsignedByte(),                 // 0x1
                    readInt(),                          // 0x2
                    readLong(),                         // 0x3
                    readString(),                       // 0x4
                    readString(),                       // 0x5
                    readUnsignedByte(),                 // 0x6
                    readLong(),                         // 0x7
                    readLong(),                         // 0x8
                    readInt(),                          // 0x9
                    readFloat(),                        // 0xa
                    readFloat(),                        // 0xb
                    readFloat(),                        // 0xc
                    readFloat(),                        // 0xd
                    readInt(),                          // 0xe
                    readBoolean(),                      // 0xf
                    readString()                        // 0x10
            );
        } else {
            c.notifyOrderInfoFailure();
        }
        // This runs after either branch, so entry 5 is cleared whether or not order data arrived.
        c.connectionManager.removePacket(Integer.valueOf(5));
    }
}
