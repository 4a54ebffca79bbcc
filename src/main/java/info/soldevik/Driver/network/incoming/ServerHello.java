/*
 * Answers the server greeting by checking one int. A value of 0x15 gets a DeviceInfo with the
 * login details, and any other value gets a fresh Hello.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.DeviceInfo;
import info.soldevik.Driver.network.outgoing.Hello;

final public class ServerHello extends PacketReader {
    public ServerHello(byte[] packet, ConnectionThread cth) {
        super(packet);
        // Only an exact 0x15 goes on to DeviceInfo, so 0x14 and 0x16 both send Hello again.
        if (readInt() != 0x15) {
            cth.send(new Hello());
        } else {
            cth.send(new DeviceInfo(cth.getClientState()));
        }
    }
}
