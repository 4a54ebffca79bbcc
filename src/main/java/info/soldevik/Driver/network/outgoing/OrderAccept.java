package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Packet type 0x14, then the order id and the value, each as an int.
 */
final public class OrderAccept extends PacketWriter {
    public OrderAccept(int orderId, int value) {
        writeByte(0x14);
        writeInt(orderId);
        writeInt(value);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
