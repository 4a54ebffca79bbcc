package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

/**
 * Статус
 */
final public class FatalAlert extends PacketReader {
    public FatalAlert(byte[] b, ClientState c) {
        super(b);
        // Passed on plus one, so bytes 0..255 give alert indexes 1..256.
        c.showFatalAlert(readUnsignedByte() + 1);
    }
}
