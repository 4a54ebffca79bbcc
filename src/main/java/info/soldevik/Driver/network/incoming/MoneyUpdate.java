/*
 * Passes two longs, read in order from the packet, to the client's money update.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class MoneyUpdate extends PacketReader {
    public MoneyUpdate(byte[] b, ClientState c) {
        super(b);
        c.updateMoney(readLong(), readLong());
    }
}
