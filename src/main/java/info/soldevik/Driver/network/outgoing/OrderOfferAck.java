/*
 * Encodes type 0xa with one int; TripDetails fills it with the offer's cycleLength.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class OrderOfferAck extends PacketWriter {
    public OrderOfferAck(int value) {
        writeByte(0xa);
        writeInt(value);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
