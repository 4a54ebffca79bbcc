package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class TakeAdvanceOrder extends PacketWriter {
    public TakeAdvanceOrder(int paymentType, int orderId, String clientPrice) {
        writeByte(0xe);
        // The payment type goes out as one byte; the order id is a full int, then the client's price.
        writeByte(paymentType);
        writeInt(orderId);
        writeString(clientPrice);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
