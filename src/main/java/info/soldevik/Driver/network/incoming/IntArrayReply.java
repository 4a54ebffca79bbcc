/*
 * Reads exactly five ints, removes queued entry 2 and passes the array to the client as the new
 * radius values.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;

final public class IntArrayReply extends PacketReader {
    public IntArrayReply(byte[] b, ClientState client) {
        super(b);
        int[] result = new int[5];
        for (int i = 0; i < result.length; i++)
            result[i] = readInt();
        client.connectionManager.removePacket(2);
        client.updateRadiuses(result);
    }
}
