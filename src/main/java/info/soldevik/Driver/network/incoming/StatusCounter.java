package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

/**
 * Статус
 */
final public class StatusCounter extends PacketReader {
    public StatusCounter(byte[] b, ClientState c) {
        super(b);
        // Stored plus one, so bytes 0..255 give counts 1..256.
        c.showFatalAlert(readUnsignedByte() + 1);
    }
}
