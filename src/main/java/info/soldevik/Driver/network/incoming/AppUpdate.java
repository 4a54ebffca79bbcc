/*
 * Reads a length-prefixed application package into the client state, stops the connection thread,
 * and then starts installing the stored bytes.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;

final public class AppUpdate extends PacketReader {
    public AppUpdate(byte[] b, ConnectionThread c) {
        super(b);
        ClientState client = c.getClientState();
        int length = readInt();
        // Rejects a negative length or one larger than the whole packet before readBytes allocates
        // the array.
        if (length < 0 || length > b.length)
            throw new IllegalArgumentException("Invalid payload length: " + length);
        client.apkBytes = readBytes(length);
        c.interrupt();
        client.installApk();
    }
}
