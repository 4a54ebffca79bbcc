/*
 * Reads an order offer of twenty fields into locals, creates the order in the client state and
 * then acknowledges it. In wire order the fields are an int, a byte, four floats, an int, two
 * strings, a byte, two longs, three strings, an int, a float, a long, a boolean and a string.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.OrderOfferAck;

final public class TripDetails extends PacketReader {
    public TripDetails(byte[] b, ConnectionThread c) {
        super(b);
        int cycleLength = readInt();
        // serviceClass and goodTimeLimit are unsigned bytes, so each ranges from 0 to 255.
        int serviceClass = readUnsignedByte();
        float fare = readFloat();
        float lockedFare = readFloat();
        float lockedMinFare = readFloat();
        float municipalFare = readFloat();
        int orderNumber = readInt();
        String orderAddress = readString();
        String orderAddressSuburb = readString();
        int goodTimeLimit = readUnsignedByte();
        long orderTime = readLong();
        long offerTime = readLong();
        String destinationAddress = readString();
        String clientName = readString();
        String clientPhone = readString();
        int payment = readInt();
        float vipZoneFare = readFloat();
        long acceptTime = readLong();
        boolean isMetered = readBoolean();
        String additionalData = readString();
        // createOrder runs before the ack is sent, so no ack goes out if creating the order
        // throws.
        c.getClientState().createOrder(cycleLength, serviceClass, fare, lockedFare, lockedMinFare, municipalFare, orderNumber, orderAddress, orderAddressSuburb, goodTimeLimit, orderTime, offerTime, destinationAddress, clientName, clientPhone, payment, vipZoneFare, acceptTime, isMetered, additionalData);
        // After the offer is handed to the client state, the received cycleLength is echoed back
        // as an OrderOfferAck.
        c.send(new OrderOfferAck(cycleLength));
    }
}
