/*
 * Parses an acknowledgement packet by reading one int and discarding it.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;

final public class Acknowledge extends PacketReader {
    public Acknowledge(byte[] b) {
        super(b);
        readInt();
    }
}
