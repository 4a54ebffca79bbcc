package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

/**
 * Layout: two ints, then two strings.
 */
public class Tick extends PacketReader {
    public Tick(byte[] b, ClientState c) {
        super(b);
        // the contents are read but not used
        readInt();
        readInt();
        readString();
        readString();
    }
}
