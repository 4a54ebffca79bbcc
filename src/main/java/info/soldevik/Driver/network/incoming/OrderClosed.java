/*
 * Removes queued entry 1, then completes an order with the received flag and int.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class OrderClosed extends PacketReader {
    public OrderClosed(byte[] b, ClientState c) {
        super(b);
        c.connectionManager.removePacket(1);
        c.completeOrder(readBoolean(), readInt());
    }
}
